package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * The game's record store, opened (or created) once and kept open for the game's life. No call
 * throws: a failed read answers "0", which isFlagSet reads as an unset flag.
 */
public final class RecordFile {
    private RecordStore store;

    public RecordFile(String name) {
        try {
            store = RecordStore.openRecordStore(name, true);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the new record's id, or -1 when the store refuses it.
     */
    public final int addRecord(byte[] data, int offset, int length) {
        try {
            return store.addRecord(data, offset, length);
        } catch (Exception ex) {
            return -1;
        }
    }

    public final byte[] getRecord(int id) {
        try {
            byte[] data = store.getRecord(id);
            if (data != null) {
                return data;
            }
        } catch (Exception ex) {
        }
        return "0".getBytes();
    }

    /**
     * Returns false when the store refuses the write.
     */
    public final boolean writeRecord(int id, byte[] data, int offset, int length) {
        try {
            store.setRecord(id, data, offset, length);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
