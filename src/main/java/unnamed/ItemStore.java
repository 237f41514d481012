package unnamed;

import java.util.Hashtable;

/**
 * Plain data holder with no behaviour of its own.
 */
public final class ItemStore {

    public int capacity;
    public int count;
    public Hashtable itemsByName;
    public Hashtable itemsById;
    public Hashtable attributes;
}
