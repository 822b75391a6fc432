/*
 * Robolectric tests that run the live wallpaper engine through the calls the system makes. They
 * check what it draws by reading one pixel of a surface backed by a bitmap. Papers are written as
 * zips into the current-wallpaper folder and registered, and the stored lock id picks which one
 * the engine shows. awaitState pumps the main looper until the engine's state machine reaches a
 * given state class. Other tests call the shared render host directly to switch papers, set
 * colours, dispatch events, take sync ops and broadcasts, and round-trip encrypted resource files.
 * State lives in singletons reached through AppContext and LockScreenSettings, so the order of
 * steps inside a test matters.
 */
package app.wallpaper;

import static app.wallpaper.WallpaperTestSupport.BitmapSurfaceHolder;
import static app.wallpaper.WallpaperTestSupport.awaitState;
import static app.wallpaper.WallpaperTestSupport.paperZip;
import static app.wallpaper.WallpaperTestSupport.png;
import static app.wallpaper.WallpaperTestSupport.saveSource;
import static app.wallpaper.WallpaperTestSupport.setVisible;
import static app.wallpaper.WallpaperTestSupport.show;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.fenrovel.livewallpaper.FenrovelLiveWallpaper;
import com.selrorix.plugin.card.impl.action.ActionCreator;
import com.selrorix.plugin.card.impl.action.IActionMap;
import com.selrorix.plugin.card.impl.action.IBooleanAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Native graphics makes canvas drawing actually write pixels into the bitmap, and every colour
 * check through shown() depends on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperEngineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The holder is 20x30 and shown() samples its centre, (10, 15), so any paper or background
     * that fills the surface with one colour is read back exactly.
     */
    private final BitmapSurfaceHolder holder = new BitmapSurfaceHolder(20, 30);

    @Before
    public void storageMounted() {
        // Runs before each test, so storage reads as mounted while papers, thumbnails and resource
        // files are written under the storage paths.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Writes "<id>.zip" into the current-wallpaper folder, holding an item file and a one-colour
     * bg.png, then registers it. For example, paper("7", RED) gives 7.zip, and showing id 7 paints
     * the surface red.
     */
    private void paper(String id, int color) throws Exception {
        paperZip(new File(FilePaths.getCurrentWallpaperPath(id + ".zip")), id, color);
        new ZipWallpaper(id).register(app);
    }

    /**
     * setupService creates the service and runs its onCreate. A fresh engine is then attached,
     * created, given the holder's surface and size, and made visible.
     */
    private WallpaperService.Engine showWallpaper() throws Exception {
        FenrovelLiveWallpaper service = Robolectric.setupService(FenrovelLiveWallpaper.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        show(engine, holder);
        return engine;
    }

    /**
     * Returns the colour last drawn across the whole surface, whether it came from a paper, an
     * encoded image or a background colour.
     */
    private int shown() {
        return holder.bitmap.getPixel(10, 15);
    }

    /**
     * Only the event and action names are set; each caller adds its parameters with put before
     * passing the map to handleEvent or a sync op.
     */
    private static IActionMap event(String event, String action) {
        IActionMap map = ActionCreator.createActionMap();
        map.setEvent(event);
        map.setAction(action);
        return map;
    }

    @Test
    public void liveWallpaperInitsAndShowsTheCurrentPaper() throws Exception {
        paper("7", Color.RED);
        LockScreenSettings.setLockId("7");

        WallpaperService.Engine engine = showWallpaper();
        // Initialisation finishes on later main-looper turns, so the state must be polled rather
        // than checked right after show.
        awaitState(engine, ShowingState.class);

        assertTrue(engine instanceof WallpaperEngine);
        assertEquals("7", AppContext.getRenderHost().getShowId());
        assertEquals(Color.RED, shown());
        // Hiding a showing engine moves its state machine to ResumeState, not to a stopped state.
        setVisible(engine, false);
        awaitState(engine, ResumeState.class);

        // The system destroys the engine, then the service; the next ones start anew.
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
        awaitState(engine, StoppedState.class);
        // Once the engine is destroyed, the wallpaper state drops its engine holder, so a later
        // engine starts without this one's holder.
        assertNull(AppContext.getWallpaperState().getEngineHolder());
        AppContext.getWallpaperState().getWallpaperService().onDestroy();
        // Destroying the service unregisters the receiver for the string-call broadcast that
        // startModule registers.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.selrorix.call.livewallpaper.STRING")));
        // A second service and engine with a new lock id must reach ShowingState and draw blue,
        // which shows the first engine's teardown left nothing behind that blocks a new init.
        paper("8", Color.BLUE);
        LockScreenSettings.setLockId("8");
        awaitState(showWallpaper(), ShowingState.class);
        assertEquals(Color.BLUE, shown());
    }

    @Test
    public void failedInitDoesNotBlockTheNextOne() throws Exception {
        paper("7", Color.RED);
        paper("8", Color.BLUE);
        LockScreenSettings.setLockId("7");
        FenrovelLiveWallpaper service = Robolectric.setupService(FenrovelLiveWallpaper.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        // The framework's creating flag stays true through show and is cleared only after
        // ShowingState is reached, so the first init runs while the engine reports that it is
        // still being created.
        ReflectionHelpers.setField(engine, "mIsCreating", true);
        show(engine, holder);
        awaitState(engine, ShowingState.class);
        ReflectionHelpers.setField(engine, "mIsCreating", false);
        setVisible(engine, false);
        awaitState(engine, ResumeState.class);

        // Only the framework's visible flag is set, with no onVisibilityChanged call, so the
        // re-init that follows is triggered by confirmCurrentPaperId alone. The engine passes
        // through InitializingEngine before showing paper 8.
        ReflectionHelpers.setField(engine, "mReportedVisible", true);
        AppContext.getWallpaperState().confirmCurrentPaperId("8");
        awaitState(engine, InitializingEngine.class);
        awaitState(engine, ShowingState.class);

        assertEquals("8", AppContext.getRenderHost().getShowId());
        assertEquals(Color.BLUE, shown());
    }

    @Test
    public void switchPersistsThePaperAndPreviewDoesNot() throws Exception {
        paper("7", Color.RED);
        paper("8", Color.BLUE);
        WallpaperRenderer host = AppContext.getRenderHost();
        // The surface is handed to the host directly, with no engine, so its draws land in the
        // test bitmap.
        host.surfaceCreated(holder);

        // The silent change stores the id as the lock id as well as drawing it.
        host.changeWallpaperSilently("7", false, false);
        assertEquals("7", LockScreenSettings.getLockId());
        assertEquals(Color.RED, shown());

        // This change draws paper 8 and reports it as shown, but the stored lock id stays "7".
        host.changeWallpaper("8", false, false);
        assertEquals("8", host.getShowId());
        assertEquals(Color.BLUE, shown());
        assertEquals("7", LockScreenSettings.getLockId());

        // An image encoded to a string by the image manager is accepted in place of a paper id and
        // drawn as is.
        host.changeWallpaperSilently(AppContext.getImageManager().encodeToString(png(Color.GREEN), false), false, false);
        assertEquals(Color.GREEN, shown());
    }

    @Test
    public void paperWithoutZipKeepsTheCurrentFolder() throws Exception {
        // Paper 9 has a source of type live_wallpaper and a database row, but no 9.zip exists.
        // kept.png is planted in the current-wallpaper folder to see whether the switch clears it.
        saveSource("9", WallpaperType.live_wallpaper.getValue());
        WallpaperLocalData local = new WallpaperLocalData();
        local.setId("9");
        ((WallpaperLocalDao) AppContext.getDatabase().getDbHelper(DatabaseTable.wallpaper)).insert(local);
        File kept = new File(FilePaths.getCurrentWallpaperPath("kept.png"));
        kept.getParentFile().mkdirs();
        kept.createNewFile();
        new File(FilePaths.getStoragePath(null)).mkdirs();

        // The switch runs on the scheduler's private executor, so its completed-task count is the
        // only signal that the background work has finished.
        ThreadPoolExecutor executor = ReflectionHelpers.getField(TaskScheduler.getInstance(), "executor");
        long done = executor.getCompletedTaskCount();
        AppContext.getRenderHost().changeWallpaperSilently("9", false, true);
        // Polls for at most 500 x 20 ms = 10 s, until at least one more task has completed and
        // none is still active.
        for (int i = 0; i < 500 && (executor.getCompletedTaskCount() == done || executor.getActiveCount() > 0); i++) {
            Thread.sleep(20);
        }

        assertTrue(executor.getCompletedTaskCount() > done);
        // With no zip to unpack, the switch leaves the current folder's files where they are.
        assertTrue(kept.exists());
    }

    @Test
    public void engineSettingsReachTheEngine() throws Exception {
        // A source with no type is enough for the host to show paper 3 on the surface.
        saveSource("3", null);
        WallpaperRenderer host = AppContext.getRenderHost();
        host.surfaceCreated(holder);
        host.changeWallpaperSilently("3", false, true);

        // The colour is given as RGBA floats in 0..1, so (0, 1, 0, 1) paints opaque green.
        host.setBackgroundColor(0f, 1f, 0f, 1f);
        assertEquals(Color.GREEN, shown());
        // A call another process had no engine for arrives as the callEngine sync op and runs here.
        IActionMap blue = event("engine_function", "engine_event_set_background_color");
        // Only b and a are sent as "1", and the result is pure blue, so the channels left out
        // count as 0.
        blue.put("b", ActionCreator.createStringAction("1"));
        blue.put("a", ActionCreator.createStringAction("1"));
        // The action map travels in the intent under "ddaction". The source names another process
        // and the op is "callEngine".
        host.receiveSyncModule(new Intent().putExtra("ddaction", blue), "other.process", "callEngine");
        assertEquals(Color.BLUE, shown());
    }

    @Test
    public void engineEventsReachTheRegisteredHandlers() throws Exception {
        WallpaperRenderer host = AppContext.getRenderHost();
        IActionMap set = event("persist", "set");
        set.put("key", ActionCreator.createStringAction("k"));
        IActionMap data = ActionCreator.createActionMap();
        data.put("v", ActionCreator.createStringAction("1"));
        set.put("data", data);
        // persist/set stores the data map under "k" and answers with result "success". persist/get
        // returns that map, so "v" reads back "1".
        assertEquals("success", ((IActionMap) host.handleEvent(set)).getString("result", null));
        IActionMap get = event("persist", "get");
        get.put("key", ActionCreator.createStringAction("k"));
        assertEquals("1", ((IActionMap) host.handleEvent(get)).getString("v", null));
        IActionMap delete = event("persist", "delete");
        delete.put("key", ActionCreator.createStringAction("k"));
        host.handleEvent(delete);
        // After delete, get for the same key returns null instead of an empty map.
        assertNull(host.handleEvent(get));

        // switch_on registers a receiver for battery-changed broadcasts, and switch_off removes it
        // again.
        host.handleEvent(event("battery_change", "switch_on"));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
        host.handleEvent(event("battery_change", "switch_off"));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));

        // thumbnail_path is resolved against the storage path, so the PNG is written there before
        // the share event is sent.
        File thumbnail = new File(FilePaths.getStoragePath("user/info/thumb.png"));
        thumbnail.getParentFile().mkdirs();
        Files.write(thumbnail.toPath(), png(Color.RED));
        IActionMap share = event("share_link_to_wx", "share");
        share.put("thumbnail_path", ActionCreator.createStringAction("user/info/thumb.png"));
        share.put("share_url", ActionCreator.createStringAction("http://s"));
        share.put("share_text", ActionCreator.createStringAction("look"));
        IActionMap shared = (IActionMap) host.handleEvent(share);
        // The share result's URL is the given share_url with a "?userid=" query appended.
        assertTrue(shared.getString("share_url", "").startsWith("http://s?userid="));

        IActionMap edit = event("open_edittext", "open");
        edit.put("default_content", ActionCreator.createStringAction("hi"));
        // open_edittext starts the editor activity, with the default_content parameter passed on
        // as an extra.
        host.handleEvent(edit);
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals("android.intent.action.editactivity", editor.getAction());
        assertEquals("hi", editor.getStringExtra("default_content"));

        // In this setup, music pause answers true and recorder rewind answers false.
        assertTrue(((IBooleanAction) host.handleEvent(event("music", "pause"))).getBooleanValue());
        assertFalse(((IBooleanAction) host.handleEvent(event("recorder", "rewind"))).getBooleanValue());
    }

    @Test
    public void flashPushShowsItsContentOnTheEngine() throws Exception {
        File flash = new File(FilePaths.getAppDataDir() + "content/flash_5.png");
        flash.getParentFile().mkdirs();
        Files.write(flash.toPath(), png(Color.YELLOW));
        // The resource index maps the name "flash_content_5" in "content" to the yellow PNG under
        // the app data dir.
        AppContext.getResourceIndex().register("content", "flash_content_5", "content/flash_5.png");
        saveSource("3", null);
        AppContext.getRenderHost().surfaceCreated(holder);
        AppContext.getRenderHost().changeWallpaperSilently("3", false, true);

        Intent intent = new Intent();
        intent.putExtra("flash_id", "5");
        intent.putExtra("flash_delay_time", "0");
        // A flash_delay_time of "0" makes flash 5 show at once on the current surface, and the
        // flash manager records a "show" for it.
        AppContext.getWallpaperState().receiveSyncModule(intent, app.getPackageName(), "push_flash_props_show");

        assertEquals(Color.YELLOW, shown());
        assertTrue(AppContext.getFlashManager().verify("5", "show", FlashContentType.flash_content));
    }

    @Test
    public void wallpaperModuleReceiverWorksUntilDestroy() throws Exception {
        paper("8", Color.BLUE);
        LiveWallpaperService wallpaper = AppContext.getWallpaperState();
        // startModule registers the string-call receiver that the broadcasts below reach.
        wallpaper.startModule();
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("com.selrorix.call.livewallpaper.STRING")));

        app.sendBroadcast(new Intent("com.selrorix.call.livewallpaper.STRING").putExtra("id", "8"));
        // Broadcasts are delivered on the main looper, so it is idled after each send before
        // checking the result.
        shadowOf(Looper.getMainLooper()).idle();
        // The string-call broadcast with id 8 sets the lock id, but draws nothing until a surface
        // exists.
        assertEquals("8", LockScreenSettings.getLockId());
        AppContext.getRenderHost().surfaceCreated(holder);
        // The resource-update broadcast redraws the lock-id paper, blue, on the surface that was
        // just created.
        app.sendBroadcast(new Intent("com.selrorix.resource.update"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLUE, shown());
        app.sendBroadcast(new Intent("android.intent.action.ACTION_SHUTDOWN"));
        shadowOf(Looper.getMainLooper()).idle();
        // The shutdown broadcast clears the shown id.
        assertNull(AppContext.getRenderHost().getShowId());
        IActionMap color = event("engine_function", "engine_event_set_background_color");
        color.put("g", ActionCreator.createStringAction("1"));
        color.put("a", ActionCreator.createStringAction("1"));
        app.sendBroadcast(new Intent("com.selrorix.call.livewallpaper.DDACTION").putExtra("ddaction", color));
        shadowOf(Looper.getMainLooper()).idle();
        // The DDACTION broadcast's map, with g and a set to 1, paints the background opaque green.
        assertEquals(Color.GREEN, shown());

        wallpaper.destroyModule();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.selrorix.call.livewallpaper.STRING")));
    }

    @Test
    public void resourceFilesAreEncrypted() throws Exception {
        byte[] plain = "wallpaper resource".getBytes("UTF-8");
        ResourceLoader.writeFile("user/info/res.dat", plain);

        byte[] stored = FileUtils.readBytes(FilePaths.getStoragePath("user/info/res.dat"));
        // The stored bytes are read as ISO-8859-1, where each byte maps to one char, while the
        // plain text is ASCII. The strings would match only if the bytes matched, so the file is
        // not stored as plain text.
        assertNotEquals(new String(plain, "UTF-8"), new String(stored, "ISO-8859-1"));
        // readFileBytes decrypts what writeFile stored, giving back the original bytes.
        assertArrayEquals(plain, ResourceLoader.readFileBytes("user/info/res.dat"));
        // A missing file falls back to the forced-path copy, then to the assets.
        assertNull(ResourceLoader.readFileBytes("user/info/none.dat"));
        // An encrypted copy is written only at the forced path, and readFileBytes finds it there
        // when the normal path has no file.
        FileUtils.writeBytes(AppContext.getCrypto().encrypt(plain), FilePaths.resolvePath("user/info/forced.dat", true));
        assertArrayEquals(plain, ResourceLoader.readFileBytes("user/info/forced.dat"));
    }
}
