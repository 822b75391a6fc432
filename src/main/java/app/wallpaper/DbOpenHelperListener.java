/*
 * Hooks for one DatabaseTable into SQLite helper events: creating the schema, opening, and
 * upgrading between versions.
 */
package app.wallpaper;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public interface DbOpenHelperListener {
    DatabaseTable getTable();

    void onCreate(SQLiteDatabase db);

    void onOpen(SQLiteOpenHelper helper);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
