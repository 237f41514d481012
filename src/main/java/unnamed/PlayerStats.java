package unnamed;

/**
 * One item of /map/all.map, kept by id in the hud's itemTable. The four stat columns mean different
 * things by item: on equipment (ids above 43) attack2 adds to maximum HP, defense2 to maximum MP,
 * speed2 to attack and luck to defense; on a potion (ids below 19) defense2 and speed2 are the
 * percent of HP and MP it restores (-1 for all), and a non-zero attack2 makes it act on every
 * living member.
 */
public final class PlayerStats extends Entity {

    public int category;
    public int price;
    public int attack2;
    public int defense2;
    public int speed2;
    public int luck;
    public int useClass;
}
