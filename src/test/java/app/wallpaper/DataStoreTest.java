/*
 * Exercises the storage layer as the started app sets it up. Rows are written through the DAOs,
 * the database is reopened with initDatabase, and the rows are read through the new helper
 * instances, so the values come from the database file rather than from objects kept in memory.
 * The remaining tests cover bean field access by key, the user folder path, and the check that
 * refuses a non-release database version unless the app is debuggable.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.pm.ApplicationInfo;

import com.fenrovel.component.database.DatabaseProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Database module, bean mapping, the release check, preference stores and storage paths, from the
 * app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    @Test
    public void downloadRowWrittenThroughDaoIsReadAfterReopen() {
        // The database module the app created at start; no test here sets it up by hand.
        DatabaseProvider database = AppContext.getDatabase();
        SavedDownload task = new SavedDownload();
        task.setKey("plugin/a.apk");
        task.setFlag(3);
        task.setAutoResume(true);
        task.setDownloadType(DownloadType.apk);
        task.getFileData().setDownloadUrl("http://127.0.0.1/a.apk");
        TaskRegistry registry = (TaskRegistry) database.getDbHelper(DatabaseTable.download_info);
        registry.saveTask(task);

        // Re-initialising replaces the registered helpers, which assertNotSame confirms; reads
        // through the new helper must therefore come from storage.
        assertTrue(database.initDatabase("customer", DownloadTaskSet.class));
        TaskRegistry reopened = (TaskRegistry) database.getDbHelper(DatabaseTable.download_info);
        assertNotSame(registry, reopened);
        List tasks = reopened.getTasks();
        assertEquals(1, tasks.size());
        SavedDownload read = (SavedDownload) tasks.get(0);
        assertEquals("plugin/a.apk", read.getKey());
        assertEquals(3, read.getFlag());
        assertTrue(read.isAutoResume());
        assertEquals(DownloadType.apk, read.getDownloadType());
        assertEquals("http://127.0.0.1/a.apk", read.getFileData().getDownloadUrl());
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("Fenrovel_customer_Release.db").exists());
        // removeTask returns the number of rows removed: 1 for the single saved row, after which
        // the table is empty.
        assertEquals(1, reopened.removeTask("plugin/a.apk"));
        assertEquals(0, reopened.getTasks().size());
    }

    @Test
    public void wallpaperTablesAreRegisteredAtStart() {
        // The wallpaper table's DAO is already registered, so start-up has created it.
        WallpaperLocalDao dao = (WallpaperLocalDao) AppContext.getDatabase().getDbHelper(DatabaseTable.wallpaper);
        WallpaperLocalData data = new WallpaperLocalData();
        data.setId("-2");
        data.setHash("abc");
        data.setLike("1");
        data.getThumbnail().setFilePath("wallpaper/-2.jpg");
        dao.update(data);
        KeyValueReader seq = (KeyValueReader) AppContext.getDatabase().getDbHelper(DatabaseTable.selrorix_seq);
        // With a start value of 2, the first read returns 2 and the second returns 3, so each read
        // of the key moves the sequence on by one.
        assertEquals(2, seq.getIntValue("wallpaper_id", 2));
        assertEquals(3, seq.getIntValue("wallpaper_id", 2));
        // After the single update, resource_id reads 1.
        assertEquals(1, seq.getValue("resource_id"));

        // Reopened with a null name; the lookups below must still find the row by its hash.
        AppContext.getDatabase().initDatabase(null, WallpaperDbHelper.class);
        WallpaperLocalDao reopened = (WallpaperLocalDao) AppContext.getDatabase().getDbHelper(DatabaseTable.wallpaper);
        WallpaperLocalData read = reopened.findByName("abc");
        assertEquals("-2", read.getId());
        assertEquals("1", read.getLike());
        assertEquals("wallpaper/-2.jpg", read.getThumbnail().getFilePath());
        assertNull(reopened.findLocal("-3"));
        // After the reopen, resource_id reads 2 where it read 1 before.
        assertEquals(2, ((KeyValueReader) AppContext.getDatabase().getDbHelper(DatabaseTable.selrorix_seq)).getValue("resource_id"));
    }

    @Test
    public void beanFieldsAreListedAndSetByTheirKeys() {
        // The bean reports its field keys, which are these short names rather than Java field
        // names.
        assertEquals(new HashSet(Arrays.asList("i", "n", "e", "s", "sl")), new MagazineSource().getFieldNames());
        ResourceItem item = new ResourceItem();
        assertTrue(item.getFieldNames().contains("paramMap"));
        assertTrue(item.setFieldValue("width", "10"));
        assertEquals("10", item.getFieldValue("width"));
        assertNull("a plain field has no type argument", item.getFieldTypeArg("width", 0));
        // A JSON string given for a nested field is parsed into that field's object, so the
        // image's file path becomes a.png.
        assertTrue(item.setFieldValue("image", "{\"path\":\"a.png\"}"));
        assertEquals("a.png", item.getImage().getFilePath());
        assertEquals("wallpaper_resource", item.getBeanName());
        SavedDownload task = new SavedDownload();
        assertTrue(task.setFieldValue("flag", "5"));
        assertEquals(5, task.getFlag());
        // An unknown key returns false and sets nothing.
        assertEquals(false, task.setFieldValue("no_such_key", "1"));
    }

    @Test
    public void userDirIsAFolderOfTheExternalRoot() {
        // a real lock screen (the keyguard build) keeps user files in the app's external files dir
        assertEquals(RuntimeEnvironment.getApplication().getExternalFilesDir(null).getAbsolutePath() + "/fenrovel/",
                FilePaths.getUserDir());
    }

    @Test
    public void releaseBuildRefusesNonReleaseDatabaseVersion() throws Exception {
        DatabaseProvider database = AppContext.getDatabase();
        // With every version at its release stage, onCreate passes on a non-debuggable app.
        database.onCreate();
        Field stage = DatabaseVersion.class.getDeclaredField("stage");
        stage.setAccessible(true);
        // Changes one enum constant through reflection; the finally block sets it back so the
        // change does not outlive this test.
        stage.set(DatabaseVersion.ver_39, ReleaseStage.stage);
        try {
            try {
                // A release, non-debuggable app must refuse a database version marked stage, with
                // a RuntimeException.
                database.onCreate();
                fail("release build ran with a stage database version");
            } catch (RuntimeException e) {
                assertEquals("please find yanfa", e.getMessage());
            }
            // With FLAG_DEBUGGABLE set, the same version is accepted and onCreate completes.
            RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            database.onCreate();
        } finally {
            stage.set(DatabaseVersion.ver_39, ReleaseStage.release);
        }
    }
}
