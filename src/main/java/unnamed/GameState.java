package unnamed;

import java.util.Vector;

/**
 * NPC record; GameUtil.copyGameState copies it field by field and shares the Vectors.
 */
public final class GameState extends Entity {

    public int role;
    public Vector lines;
    public Vector skills;
    public Vector equips;
    public Vector pets;
    public Vector quests;
    public Vector friends;
    public Vector buffs;
    public Vector flags;
    public int level;
    public int gold;
    public int hp;
    public int mp;
    public int animation;
    public int exp;
    public int money;
    public int mapX;
    public int mapY;
}
