/*
 * SQLite-backed named counters. onCreate creates the table, and onUpgrade runs it again; IF NOT
 * EXISTS keeps the existing rows. onOpen stores the helper that getIntValue uses, so calling
 * getIntValue before onOpen throws NullPointerException. Each call reads, increments and writes
 * inside one transaction while holding this instance's lock.
 */
package app.wallpaper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Table selrorix_seq: named counters that hand out ids. Each call returns the next value of the
 * name's counter and stores it; a new counter starts at the given first value.
 */
public class SequenceTable implements DbOpenHelperListener, KeyValueReader {
    private SQLiteOpenHelper helper;

    @Override
    public DatabaseTable getTable() {
        return DatabaseTable.selrorix_seq;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS selrorix_seq (name TEXT PRIMARY KEY, seq INTEGER)");
    }

    @Override
    public void onOpen(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    @Override
    public int getValue(String key) {
        // A new counter starts at 1.
        return getIntValue(key, 1);
    }

    @Override
    public synchronized int getIntValue(String key, int firstValue) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // synchronized keeps two callers on this instance from reading the same value. The
        // transaction commits the read and the write together.
        db.beginTransaction();
        try {
            int value = firstValue;
            Cursor cursor = db.rawQuery("SELECT seq FROM selrorix_seq WHERE name = ?", new String[]{key});
            try {
                if (cursor.moveToFirst()) {
                    // Worked case: with no row for "job" and firstValue 1, the call returns and
                    // stores 1, and the next call reads 1 and returns 2. Once a row exists,
                    // firstValue is ignored.
                    value = cursor.getInt(0) + 1;
                }
            } finally {
                cursor.close();
            }
            // name is the primary key, so this one statement inserts a new row or replaces the
            // existing one.
            db.execSQL("INSERT OR REPLACE INTO selrorix_seq (name, seq) VALUES (?, ?)", new Object[]{key, value});
            db.setTransactionSuccessful();
            return value;
        } finally {
            // If an exception occurred before setTransactionSuccessful, this rolls back and the
            // stored counter is left unchanged.
            db.endTransaction();
        }
    }
}
