package unnamed;

/**
 * Fields shared by the map NPC records (GameState) and the item records of /map/all.map
 * (PlayerStats).
 */
public class Entity {
    public int id;
    public int type;
    public String name;
    public String description;
    public Sprite sprite;
    public int tileX;
    public int tileY;
    public int width;
    public int height;
}
