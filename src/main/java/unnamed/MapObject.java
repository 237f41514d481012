package unnamed;

/**
 * One map object from the second block of a level's fh.map: its id, sprite name, tile area
 * (tileX, tileY, rows, cols) and the kind, dir, regionId and destination of its action.
 */
public final class MapObject {
    public int id;
    public String sprite;
    public int tileX;
    public int tileY;
    public int rows;
    public int cols;
    public int kind;
    public int dir;
    public int regionId;
    public int destination;
}
