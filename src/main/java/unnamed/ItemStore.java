package unnamed;

import java.util.Hashtable;

/**
 * Plain data holder with no behaviour of its own.
 */
public final class ItemStore {

    public int capacity;
    public int levelNo;
    public Hashtable npcsById;
    public Hashtable objectsById;
    public Hashtable regions;
}
