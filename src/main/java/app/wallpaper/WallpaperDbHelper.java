package app.wallpaper;

import android.content.Context;

import java.util.List;

/**
 * Database helper of the app's main database: the local wallpaper, id sequence and wallpaper
 * resource tables. The database module registers it when it is created.
 */
public class WallpaperDbHelper extends BaseDbHelper {

    public WallpaperDbHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    @Override
    protected void addTables(List tables) {
        tables.add(new WallpaperTable());
        tables.add(new SequenceTable());
        tables.add(new WallpaperResourceTable());
    }
}
