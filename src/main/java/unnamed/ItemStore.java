package unnamed;

import java.util.Hashtable;

/**
 * One level's data as MapLoader.loadMap fills it from /map/level<levelNo>/: npcsById, objectsById
 * and regions. capacity is never used.
 */
public final class ItemStore {

    public int capacity;
    public int levelNo;
    public Hashtable npcsById;
    public Hashtable objectsById;
    public Hashtable regions;
}
