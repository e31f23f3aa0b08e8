/*
 * Singleton wrapper around one record store in which each record is keyed by its first byte, so a
 * tag maps to at most one record as long as every write goes through write. Call open before read,
 * write or close; close drops the handle, so a later open reopens the store.
 */
package brain.games.diamondMine;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 记录存储单例。
 * <p>
 * 每条记录以一个标记字节开头；{@link #read(byte)} 与 {@link #write(byte[])} 按该字节查找记录。
 * </p>
 */
public class ScoreStore {

    private static ScoreStore instance = new ScoreStore();

    private RecordStore store;

    public static ScoreStore getInstance() {
        return instance;
    }

    private ScoreStore() {
    }

    /**
     * Opens the store once; a second call while it is open does nothing.
     */
    public void open() throws RecordStoreException {
        if(store == null){
            store = RecordStore.openRecordStore("diamondMine", true);
        }
    }

    /**
     * Returns the whole record whose first byte is tag, or null when there is none.
     */
    public byte[] read(byte tag) throws RecordStoreException {
        int id = find(tag);
        if(id == -1){
            return null;
        }
        return store.getRecord(id);
    }

    /**
     * Replaces the record whose first byte equals data[0], or adds it.
     */
    public void write(byte[] data) throws RecordStoreException {
        // data[0] is the tag, so data must hold at least one byte; a matching record is
        // overwritten in place, which keeps one record per tag across repeated saves.
        int id = find(data[0]);
        if(id == -1){
            store.addRecord(data, 0, data.length);
        }else{
            store.setRecord(id, data, 0, data.length);
        }
    }

    public void close() throws RecordStoreException {
        store.closeRecordStore();
        store = null;
    }

    private int find(byte tag) throws RecordStoreException {
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        try{
            while(records.hasNextElement()){
                int id = records.nextRecordId();
                byte[] record = store.getRecord(id);
                // getRecord gives null for a record with no bytes, so such a record is skipped
                // instead of being read at index 0.
                if(record != null && record[0] == tag){
                    return id;
                }
            }
            return -1;
        }finally{
            records.destroy();
        }
    }
}
