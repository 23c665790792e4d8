/*
 * Keeps a fixed-size high-score table of names and short scores, backed by an RMS record store.
 * Each entry is one record holding a UTF name followed by a short, and entry i sits at record ID i
 * + 1. The store is opened lazily: any getter, findRank, insert or save calls load when no store
 * is open. load opens the store, seeds an empty one with defaults, and then reads every record
 * into the parallel names and scores arrays. insert changes those arrays in memory and then writes
 * all of them back through save.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ScoreTable implements GameData {

    private String storeName;

    private RecordStore store;
    /**
     * Chooses the defaults open writes into an empty store; the constructor sets it to 0, which
     * selects the named default entries.
     */
    private short mode;
    private short count;
    /**
     * Parallel to scores and sorted from highest to lowest score, with index 0 as the top entry.
     */
    private String[] names;
    private short[] scores;

    /**
     * Only sizes the arrays; the store is not opened until first use, so the arrays stay empty
     * until load runs.
     */
    public ScoreTable(String rsName, int count) {
        this.storeName = rsName;
        this.mode = 0;
        this.count = (short) count;

        names = new String[count];
        scores = new short[count];

        store = null;
    }

    /**
     * Writes three records that hold only a short and no name, so they do not match the
     * name-then-short layout that load reads.
     */
    private void resetDefaults() {
        addValue((short) 0);
        addValue((short) 0);
        addValue((short) 0);
    }

    /**
     * Adds the records in table order, so in a fresh store record IDs 1..count line up with
     * indices 0..count-1. The GameData arrays playerNames and playerRatings must have at least
     * count entries.
     */
    private void fillDefaults(int count) {
        for (int i = 0; i < count; i++) {
            addEntry(playerNames[i], playerRatings[i]);
            names[i] = playerNames[i];
            scores[i] = playerRatings[i];
        }
    }

    /**
     * Creates the store if it is missing, and seeds it only when it has no records, so existing
     * scores are never overwritten here.
     */
    private void open() {
        try {
            store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() == 0)
                if (mode == 0)
                    fillDefaults(count);
                else
                    resetDefaults();
        } catch (RecordStoreException err) {
        }
    }

    /**
     * Resetting store to null makes the next getter or insert call load again, which reopens the
     * store.
     */
    private void close() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException err) {
            }
            store = null;
        }
    }

    /**
     * Encodes a single big-endian short and appends it as a new record. An encoding failure is
     * turned into RecordStoreException so that both failure paths close the store.
     */
    public void addValue(short value) {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);

        try {
            byte rec[];

            try {
                dos.writeShort(value);
                rec = bas.toByteArray();
                dos.close();
            } catch (IOException ioe) {
                throw new RecordStoreException();
            }
            store.addRecord(rec, 0, rec.length);

        } catch (RecordStoreException e) {
            close();
        }
    }

    /**
     * Appends a name-then-short record in the same layout that save writes and load reads.
     */
    public void addEntry(String name, short value) {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);

        try {
            byte rec[];

            try {
                dos.writeUTF(name);
                dos.writeShort(value);
                rec = bas.toByteArray();
                dos.close();
            } catch (IOException ioe) {
                throw new RecordStoreException();
            }
            store.addRecord(rec, 0, rec.length);

        } catch (RecordStoreException e) {
            close();
        }
    }

    /**
     * Replaces records in place with setRecord rather than adding new ones, so records 1..count
     * must already exist.
     */
    public void save() {

        try {
            if (store == null)
                load();
            for (int i = 0; i < count; i++) {
                byte rec[];
                try {
                    ByteArrayOutputStream bas = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(bas);

                    dos.writeUTF(names[i]);
                    dos.writeShort(scores[i]);
                    rec = bas.toByteArray();

                    dos.close();
                } catch (IOException ioe) {
                    throw new RecordStoreException();
                }
                store.setRecord(i + 1, rec, 0, rec.length);
            }         
        } catch (RecordStoreException e) {
            System.out.println(e);
        }
    }

    private void load() {
        try {
            if (store == null)
                open();
            for (int i = 0; i < count; i++) {
                // RMS record IDs start at 1, so table index i maps to record i + 1.
                byte rec[] = store.getRecord(i + 1);
                if (rec != null) {
                    try {
                        ByteArrayInputStream bas = new ByteArrayInputStream(rec);
                        DataInputStream dis = new DataInputStream(bas);
                        names[i] = dis.readUTF();
                        scores[i] = dis.readShort();
                        dis.close();
                    } catch (IOException ioe) {
                        System.out.println(ioe);
                    }
                }
            }
        } catch (RecordStoreException e) {
            System.out.println(e);
        }
    }

    public short getCount() {
        if (store == null)
            load();
        return count;
    }

    public String getName(int number) {
        // A number outside 0..count-1 yields an error label ending in that number instead of
        // throwing.
        if (number >= count || number < 0) {
            return new StringBuffer().append("ERROE RECORD").append(Integer.toString(number)).toString();
        }
        if (store == null)
            load();
        return names[number];
    }

    public short getScore(int number) {
        // An out-of-range number is returned as the score itself.
        if (number >= count || number < 0) return (short) number;
        if (store == null)
            load();
        return scores[number];
    }

    /**
     * Returns the first index whose score is less than or equal to the given score, which is the
     * slot insert would use, or -1 when the score beats no entry.
     */
    public int findRank(int score) {
        if (store == null)
            load();
        for (int i = 0; i < count; i++)
            if (score >= scores[i])
                return i;
        return -1;
    }

    /**
     * Shifts lower entries down one slot and drops the last one. For example, with scores
     * {50,30,10}, inserting 30 stops at i=1 because ties go ahead of existing entries; the table
     * becomes {50,30,30} and the 10 is dropped. Every insert then saves the whole table.
     */
    public boolean insert(String name, int score) {
        if (store == null)
            load();
        for (int i = 0; i < count; i++) {
            if (score >= scores[i]) {
                for (int j = count - 1; j > i; j--) {
                    scores[j] = scores[j - 1];
                    names[j] = names[j - 1];
                }
                scores[i] = (short) score;
                names[i] = name;
                save();
                return true;
            }
        }
        return false;
    }
}
