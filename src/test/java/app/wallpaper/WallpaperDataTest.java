/*
 * Robolectric tests of wallpaper data: first-run init, imported pictures, the user's papers, and
 * the set-wallpaper service's commands and its timed self-stop. Most command tests go through
 * `command`, which starts `SetWallpaperHostService` with an intent. It then idles the main looper
 * until a broadcast or started activity carries the expected result action. Papers are prepared
 * with `WallpaperTestSupport` helpers (`saveSource`, `paperZip`, `png`). `partnerZip` also marks
 * the app debuggable for the rest of that test.
 */
package app.wallpaper;

import static app.wallpaper.WallpaperTestSupport.paperZip;
import static app.wallpaper.WallpaperTestSupport.png;
import static app.wallpaper.WallpaperTestSupport.saveSource;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import com.selrorix.common.lib.data.other.FileDataParcelable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Native graphics mode gives real bitmap encoding and decoding for the PNG pictures these tests
 * build and decode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperDataTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void storageMounted() {
        // Runs before each test, so any code that checks external storage state sees it as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Sends the command to the manifest's set-wallpaper service and waits for the broadcast it
     * sends, or the activity it starts, with the action.
     */
    private Intent command(Intent intent, String resultAction) throws InterruptedException {
        // Cleared first so a result left by an earlier command in the same test is not matched
        // again.
        shadowOf(app).clearBroadcastIntents();
        Robolectric.buildService(SetWallpaperHostService.class, intent).create().startCommand(0, 1);
        // Up to 500 rounds of 20 ms (about 10 s). Each round idles the main looper, then checks
        // broadcasts and newly started activities. The method throws `AssertionError` when nothing
        // matches.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                sent.add(started);
            }
            for (Intent result : sent) {
                if (resultAction.equals(result.getAction())) {
                    return result;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + resultAction);
    }

    /** A partner's zip by its path, as a stage build reads it (a release build on a real lock screen reads /data/skin). */
    private Intent partnerZip(File zip) {
        // Sets the debuggable flag on the app's info. The flag stays set for the rest of the test.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        return new Intent().putExtra("partner", "p").putExtra("partnerPackageName", "com.partner")
                .putExtra("zip_path", zip.getPath()).putExtra("setWallpaper", true);
    }

    @Test
    public void firstRunInitMarksInitDone() throws Exception {
        // A file placed in the local folder before init, which the test then expects to be removed
        // along with its folder.
        File oldLocal = new File(FilePaths.getStoragePath("local/old.png"));
        oldLocal.getParentFile().mkdirs();
        oldLocal.createNewFile();
        // Robolectric's WallpaperManager gives no drawable, so no local paper is saved here.
        assertTrue(AppContext.getWallpaperState().loadResource());
        assertTrue(new PetSysStatusPrefs().getBoolean("key_is_had_init", false));
        assertFalse(oldLocal.getParentFile().exists());
        assertTrue(new File(FilePaths.getStoragePath(FilePaths.getDefaultBackground())).exists());
    }

    @Test
    public void importedPictureBecomesAStaticPaperWithPreview() {
        WallpaperStore store = AppContext.getImageManager();
        byte[] picture = png(Color.RED);
        // An imported picture gets a negative numeric id. Encoding the same bytes again returns
        // the same id.
        String id = store.encodeToString(picture, false);

        assertTrue(Integer.parseInt(id) < 0);
        assertEquals(id, store.encodeToString(picture, false));
        assertEquals(WallpaperType.static_wallpaper.getValue(), store.load(id).getType());
        assertNotNull(store.decodeBitmap(id, 4, 4));
        // The imported id counts as empty in the paper provider.
        assertTrue(AppContext.getPaperProvider().isEmpty(id));
        // An id with nothing saved for it still decodes to a bitmap.
        assertNotNull(store.decodeBitmap("404", 4, 4));
    }

    @Test
    public void myPapersAddAndRemove() throws Exception {
        saveSource("21", WallpaperType.live_wallpaper.getValue());
        MyPaperManager papers = AppContext.getPaperProvider();

        assertTrue(papers.addMyPaper("21", false));
        assertTrue(papers.isDownloaded("21"));
        WallpaperLocalData local = papers.findLocalPaper("21");
        // The zip path is set and saved so that the removal below knows which files belong to the
        // paper.
        local.getZipFile().setFilePath("user/wallpaper/21.zip");
        papers.updateWallpaperInfo(local);
        File zip = new File(FilePaths.getStoragePath("user/wallpaper/21.zip"));
        // A partial download beside the zip, which the removal is expected to delete too.
        File partial = new File(zip.getPath() + ".vlifetemp");
        zip.getParentFile().mkdirs();
        zip.createNewFile();
        partial.createNewFile();

        assertTrue(papers.removeMyPaper("21"));
        assertFalse(papers.isDownloaded("21"));
        assertFalse(zip.exists() || partial.exists());
        // Adding fails for an id whose source was never saved.
        assertFalse(papers.addMyPaper("22", false));
    }

    @Test
    public void partnerZipIsRegisteredCopiedAndApplied() throws Exception {
        File zip = paperZip(new File(app.getCacheDir(), "p31.zip"), "31", Color.RED);

        Intent result = command(partnerZip(zip), "action.com.selrorix.wallpaper.SET_RESULT");

        // Result code 0 means success. The result broadcast goes to the partner's package and
        // carries the applied id.
        assertEquals(0, result.getIntExtra("result_code", -1));
        assertEquals("31", result.getStringExtra("wallpaperId"));
        assertEquals("com.partner", result.getPackage());
        assertEquals("31", LockScreenSettings.getLockId());
        assertEquals("31", AppContext.getRenderHost().getShowId());
    }

    @Test
    public void zipWithoutItemReportsFailure() throws Exception {
        File zip = new File(app.getCacheDir(), "bad.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("bg.png"));
            out.write(png(Color.RED));
        }
        // A zip holding only a picture, with no item, answers result code 1.
        assertEquals(1, command(partnerZip(zip), "action.com.selrorix.wallpaper.SET_RESULT").getIntExtra("result_code", -1));
    }

    @Test
    public void partnerAppliesAnIdAndDeletesPapers() throws Exception {
        saveSource("41", WallpaperType.live_wallpaper.getValue());
        AppContext.getPaperProvider().addMyPaper("41", false);

        Intent apply = new Intent().putExtra("partner", "p");
        // Without a `wallpaperId` the apply command answers 2. With it, the command answers 0 and
        // the paper is shown.
        assertEquals(2, command(apply, "action.com.selrorix.wallpaper.SET_RESULT").getIntExtra("result_code", -1));
        apply.putExtra("wallpaperId", "41");
        assertEquals(0, command(apply, "action.com.selrorix.wallpaper.SET_RESULT").getIntExtra("result_code", -1));
        assertEquals("41", AppContext.getRenderHost().getShowId());
        // A stage build (no /data/skin zips) takes the id from the same extra.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        saveSource("43", WallpaperType.live_wallpaper.getValue());
        AppContext.getPaperProvider().addMyPaper("43", false);
        apply.putExtra("wallpaperId", "43");
        assertEquals(0, command(apply, "action.com.selrorix.wallpaper.SET_RESULT").getIntExtra("result_code", -1));
        assertEquals("43", AppContext.getRenderHost().getShowId());

        Intent delete = new Intent("action.com.selrorix.wallpaper.DELETE_WALLPAPER_FROM_OTHER").putExtra("wallpaperId", "43");
        // Deleting "43", the paper applied just before, answers 2, while deleting "41" answers 0
        // and removes it from the downloaded papers.
        assertEquals(2, command(delete, "action.com.selrorix.wallpaper.DELETE_WALLPAPER_FROM_OTHER").getIntExtra("result_code", -1));
        delete.putExtra("wallpaperId", "41");
        assertEquals(0, command(delete, "action.com.selrorix.wallpaper.DELETE_WALLPAPER_FROM_OTHER").getIntExtra("result_code", -1));
        assertFalse(AppContext.getPaperProvider().isDownloaded("41"));
    }

    @Test
    public void themeCentreCommandsGoToTheAssistant() throws Exception {
        saveSource("51", WallpaperType.live_wallpaper.getValue());

        // Without a `selrorix_action`, the paper is set as the lock paper and the live-wallpaper
        // change action is sent or started.
        command(new Intent().putExtra("paperid", "51"), WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        assertEquals("51", LockScreenSettings.getLockId());
        // With "edit", the edit screen is opened and receives the paper id as "paper_id".
        Intent edit = command(new Intent().putExtra("paperid", "51").putExtra("selrorix_action", "edit"),
                "action.com.selrorix.flasheditactivity.OPEN");
        assertEquals("51", edit.getStringExtra("paper_id"));
    }

    @Test
    public void otherAppStopsAndStartsTheLockScreen() {
        // The service handles these actions during its start command, so the module state can be
        // checked right after without polling.
        Robolectric.buildService(SetWallpaperHostService.class,
                new Intent("action.com.selrorix.lockscreen.STOP_LOCKSCREEN_FROM_OTHER")).create().startCommand(0, 1);
        assertFalse(ModuleName.lockscreen.isEnabled());
        Robolectric.buildService(SetWallpaperHostService.class,
                new Intent("action.com.selrorix.lockscreen.START_LOCKSCREEN_FROM_OTHER")).create().startCommand(0, 1);
        assertTrue(ModuleName.lockscreen.isEnabled());
    }

    @Test
    public void serviceStopsTenSecondsAfterItsLastCommand() throws Exception {
        ServiceController<SetWallpaperHostService> service = Robolectric.buildService(SetWallpaperHostService.class,
                new Intent().putExtra("selrorix_is_from_lock", true)).create().startCommand(0, 1);
        long first = System.currentTimeMillis();
        // Real time passes here, because the stop timer is checked against the wall clock.
        Thread.sleep(4000);
        long second = System.currentTimeMillis();
        service.startCommand(0, 2);
        // The first command's timer would stop it 10 s after the first command.
        Thread.sleep(Math.max(0, first + 11000 - System.currentTimeMillis()));
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // Polls for up to 20 s after the second command. The stop must land at least 10 s after
        // that command.
        while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < second + 20000) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(System.currentTimeMillis() - second >= 10000);
    }

    @Test
    public void fileDataCrossesAParcel() {
        MediaResource file = new MediaResource();
        file.setFilePath("user/a.zip");
        file.setFileHash("h");
        Parcel parcel = Parcel.obtain();
        new FileDataParcelable(file).writeToParcel(parcel, 0);
        // Rewinds the parcel to the start so the read sees what was just written.
        parcel.setDataPosition(0);
        FileDataParcelable read = FileDataParcelable.CREATOR.createFromParcel(parcel);
        assertEquals("user/a.zip", read.getFilePath());
        assertEquals("h", read.getFileHash());
    }
}
