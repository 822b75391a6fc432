package app.wallpaper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One SQLite file and the tables it holds. A subclass names its tables in addTables; the helper
 * opens the file at once, fans SQLiteOpenHelper's create, upgrade and open steps out to each table,
 * and registerTo puts each table under its DatabaseTable.
 */
public abstract class BaseDbHelper extends SQLiteOpenHelper {
    private final List tables = new ArrayList();

    public BaseDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
        addTables(tables);
        getWritableDatabase();
    }

    protected abstract void addTables(List tables);

    public void registerTo(Map helperMap) {
        for (Object table : tables) {
            helperMap.put(((DbOpenHelperListener) table).getTable(), table);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Object table : tables) {
            ((DbOpenHelperListener) table).onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Object table : tables) {
            ((DbOpenHelperListener) table).onUpgrade(db, oldVersion, newVersion);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        for (Object table : tables) {
            ((DbOpenHelperListener) table).onOpen(this);
        }
    }
}
