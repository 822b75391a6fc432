/*
 * Robolectric tests that start the real app, or a variant that prepares files or preferences
 * before `super.onCreate()`, and then check what the statistics code writes, logs or posts.
 * Writing happens off the test thread, so every check polls through `waitFor`, `waitForLog` or
 * `waitForPost`. Each of these tries every 50 ms, up to 400 times (about 20 s). The static
 * `server` is created by `EarlierRunApp` and read by the tests. `restore` stops and clears it
 * after each test, closes `check_ui_thread` and turns `ua_agent` back on, so one test's switches
 * do not carry into the next.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Statistics from the app's start: events recorded through UaStatistics and the status provider,
 * written by the ua_agent module's writer thread, and the main-thread block watchdog.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsUaTest {

    /** The app started where the ua/ folder cannot be made (a file stands in its place). */
    public static class UaBlockedApp extends ShellApplication {
        @Override
        public void onCreate() {
            try {
                // A plain file named "ua" is created beside the files directory, so a directory
                // with that name cannot be made there.
                new File(getFilesDir().getParentFile(), "ua").createNewFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Runs after the file exists, so the app's start already meets the blocked path.
            super.onCreate();
        }
    }

    /** The app started with the check_ui_thread switch saved on. */
    public static class UiCheckApp extends ShellApplication {
        @Override
        public void onCreate() {
            // `commit()` writes synchronously, so the switch is stored before `super.onCreate()`
            // runs the app's start code.
            getSharedPreferences("function", Context.MODE_PRIVATE).edit().putBoolean("check_ui_thread", true).commit();
            super.onCreate();
        }
    }

    /**
     * Static because the application object creates it and the test methods read it. `restore`
     * stops it and sets it back to null.
     */
    static StandInFileServer server;

    /**
     * The app started with the stats files of an earlier run under ua/ and the statistics address
     * lists pointed at the stand-in server.
     */
    public static class EarlierRunApp extends ShellApplication {
        @Override
        public void onCreate() {
            try {
                server = new StandInFileServer(getFilesDir());
                File ua = new File(getFilesDir().getParentFile(), "ua");
                // The name carries version "2.47" and index 3, a stats file that the current run's
                // writer would not produce itself. The test expects it to be posted to /stat and
                // then deleted.
                FileUtils.writeBytes("<base /><item ua_event=\"earlier\" />".getBytes(), new File(ua, "no_ua_2.47.dat.3").getPath());
                // Each important record ends with a comma, the same shape the tests strip off
                // before parsing a record.
                FileUtils.writeBytes("{\"ua_event\":\"earlier_important\"},".getBytes(), new File(ua, "im_ua.dat").getPath());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Both address lists point at the server, under the paths /stat and /stat_url that
            // `waitForPost` matches on.
            getSharedPreferences("front_address", Context.MODE_PRIVATE).edit()
                    .putString("FRONT_ADDRESSES", "{\"stat\":[\"" + server.getUrl() + "stat\"],\"stat_url\":[\"" + server.getUrl() + "stat_url\"]}")
                    .putLong("FRONT_TIME", System.currentTimeMillis()).commit();
            super.onCreate();
        }
    }

    @After
    public void restore() {
        FeatureSwitch.check_ui_thread.setClosed();
        if (server != null) {
            server.stop();
            server = null;
        }
        ModuleName.ua_agent.setEnabled(true);
    }

    /**
     * Returns the last content read even when `text` never showed up, so the caller's assertion
     * can print what was there. A file that does not exist yet reads as "".
     */
    static String waitFor(String path, String text) throws Exception {
        String content = "";
        for (int i = 0; i < 400 && !content.contains(text); i++) {
            Thread.sleep(50);
            content = new File(path).exists() ? new String(FileUtils.readBytes(path)) : "";
        }
        return content;
    }

    /**
     * Returns false only after about 20 s without a log line under `tag` that contains `text`.
     */
    static boolean waitForLog(String tag, String text) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text))) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    static String statsFile(int n) {
        // The file name includes the running version name. For example, with version "2.47" and n
        // = 0 the relative path is "ua/no_ua_2.47.dat.0", resolved through
        // `FilePaths.getStoragePath`.
        return FilePaths.getStoragePath("ua/no_ua_" + AppContext.getStatusProvider().getVersionName() + ".dat." + n);
    }

    @Test
    public void recordedEventsAreWrittenToTheStatsFile() throws Exception {
        // One well-formed key/value pair and one array holding a single element. The assertions
        // below expect the pair to be written with its value escaped, and "odd" to be left out.
        AppContext.getStatusProvider().addParams("dev_service_start", new String[][]{{"ua_action", "svc<1>"}, {"odd"}});
        UaStatistics.log("no_such_event", UaStatistics.currentMap().put("id", "1"));
        // The trailing `true` is the case expected to add a `ua_timing_start` attribute.
        UaStatistics.log(StatsEvent.lockscreen_timing, UaStatistics.currentMap().put("id", "3"), true);

        // Waits for the last event logged above, then checks the earlier ones in the same content.
        String text = waitFor(statsFile(0), "lockscreen_timing");
        assertTrue(text, text.startsWith("<base dev_version="));
        assertTrue(text, text.contains("ua_event=\"dev_process_start\""));
        // The '<' and '>' of "svc<1>" come out as XML entities.
        assertTrue(text, text.contains("ua_action=\"svc&lt;1&gt;\""));
        assertTrue(text, text.contains("ua_timing_start="));
        assertFalse(text, text.contains("no_such_event"));
        assertFalse(text, text.contains("odd"));
    }

    /**
     * Collects every live `StatsWriterThread` whose `owner` is the current event sender, so
     * writers of other senders are not counted.
     */
    static List<Thread> writers() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof StatsWriterThread
                && ((StatsWriterThread) thread).owner == AppContext.getEventSender()).collect(Collectors.toList());
    }

    @Test
    public void restartedModuleRunsOneWriterThatGoesOnWithTheCurrentFile() throws Exception {
        // Waits for the first write so the writer thread exists before it is snapshotted.
        waitFor(statsFile(0), "dev_process_start");
        List<Thread> first = writers();
        Application app = RuntimeEnvironment.getApplication();
        for (String operation : new String[]{"destroyModule", "startModule"}) {
            // The broadcasts go in array order, "destroyModule" and then "startModule". Each one
            // names the `ua_agent` module and a pid that is not this process's own.
            app.sendBroadcast(new Intent("action.com.selrorix.provider.sync").setPackage(app.getPackageName())
                    .putExtra("module", "ua_agent").putExtra("method", "sync_status").putExtra("operation", operation).putExtra("pid", Process.myPid() + 1));
        }
        // Delivers the queued broadcasts on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        List<Thread> now = first;
        // Polls (up to 200 × 50 ms) until exactly one writer exists and the list differs from the
        // snapshot, meaning the old writer has gone and a new one has replaced it.
        for (int i = 0; i < 200 && (now.size() != 1 || now.equals(first)); i++) {
            Thread.sleep(50);
            now = writers();
        }
        assertEquals(1, now.size());
        assertFalse(now.equals(first));
        UaStatistics.log(StatsEvent.lockscreen_share, UaStatistics.currentMap().put("id", "after restart"));
        assertTrue(waitFor(statsFile(0), "after restart").contains("after restart"));
        // No ".dat.1" appears, so the new writer kept appending to index 0 rather than opening the
        // next file.
        assertFalse(new File(statsFile(1)).exists());
    }

    @Test
    public void importantEventGoesToTheJsonFileWithoutBackgroundUpload() throws Exception {
        // This path is only taken while background upload is off.
        assertFalse(AppContext.getStatusProvider().isBackgroundUpload());
        UaStatistics.log(StatsEvent.lockscreen_share, UaStatistics.currentMap().put("id", "7").put("extra", "x"));

        String json = waitFor(UserActionUploader.getUaFilePath(), "lockscreen_share");
        // The record ends with a comma, which is dropped so that the single record parses as one
        // JSON object.
        JSONObject record = new JSONObject(json.substring(0, json.length() - 1));
        assertEquals("7", record.getString("id"));
        assertTrue(record.has("ua_time"));
        // "extra" is kept out of the JSON record but still reaches the XML stats file, as the next
        // line checks.
        assertFalse(record.has("extra"));
        assertTrue(waitFor(statsFile(0), "lockscreen_share").contains("extra=\"x\""));
    }

    @Test
    public void nothingIsRecordedWhileTheModuleIsOff() throws Exception {
        ModuleName.ua_agent.setEnabled(false);
        // While the module is off, `currentMap()` hands back a `NullUaMap`. The calls below,
        // including those with null maps, must not throw.
        assertTrue(UaStatistics.currentMap() instanceof NullUaMap);
        UaStatistics.log("dev_service_end", null);
        UaStatistics.endTiming(StatsEvent.lockscreen_timing, null);
        // Switched back on so a later event is written. Its presence shows the file is live, and
        // the earlier calls left nothing in it.
        ModuleName.ua_agent.setEnabled(true);
        UaStatistics.log(StatsEvent.lockscreen_share, UaStatistics.currentMap().put("id", "on again"));
        String text = waitFor(statsFile(0), "lockscreen_share");
        assertFalse(text, text.contains("dev_service_end") || text.contains("ua_timing_end"));
    }

    @Test
    @Config(application = UaBlockedApp.class)
    public void aStatsFileThatCannotBeCreatedIsNotUsed() throws Exception {
        UaStatistics.log(StatsEvent.dev_exit, UaStatistics.currentMap().put("flag", "true"));
        // With the "ua" path blocked, the uploader logs this message instead of writing the stats
        // file.
        assertTrue(waitForLog("UserActionUploader", "no have space to stat"));
    }

    @Test
    @Config(application = UiCheckApp.class)
    public void blockedMainThreadInAppCodeIsReported() throws Exception {
        assertTrue(blockMainThread());
    }

    /**
     * `server.posts` holds [path, body] pairs. Returns the first body posted to `path` that
     * contains `text`, or null after about 20 s.
     */
    static String waitForPost(String path, String text) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            for (String[] post : server.posts) {
                if (post[0].equals(path) && post[1].contains(text)) {
                    return post[1];
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    @Config(application = EarlierRunApp.class)
    public void filesOfAnEarlierRunAreUploadedAndDeleted() throws Exception {
        // The body equals the earlier run's file byte for byte.
        assertEquals("<base /><item ua_event=\"earlier\" />", waitForPost("/stat", "earlier"));
        assertEquals("{\"ua_event\":\"earlier_important\"},", waitForPost("/stat_url", "earlier_important"));

        // On Wi-Fi an important event is uploaded at once instead of going to the JSON file.
        shadowOf((ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Once Wi-Fi is active, this important event is expected at /stat_url as well as in the
        // XML stats file.
        UaStatistics.log(StatsEvent.use_plugin, UaStatistics.currentMap().put("id", 9).put("value", "1.0"));
        String posted = waitForPost("/stat_url", "use_plugin");
        // As with the JSON file, the posted record ends with a comma, which is dropped before
        // parsing.
        JSONObject record = new JSONObject(posted.substring(0, posted.length() - 1));
        assertEquals("9", record.getString("id"));
        assertEquals("1.0", record.getString("value"));
        assertTrue(waitFor(statsFile(0), "use_plugin").contains("ua_event=\"use_plugin\""));
        // the writer starts once the earlier files are uploaded and deleted
        assertFalse(new File(FilePaths.getStoragePath("ua/no_ua_2.47.dat.3")).exists());
        // The earlier important file is gone too, so its upload has finished.
        assertFalse(new File(UserActionUploader.getUaFilePath()).exists());
    }

    /** A client app bound to the wallpaper IPC: answers the UA request with one file of its own. */
    static class UaClient implements BundleCallback {
        /**
         * Every bundle the client gets, in arrival order. The test expects index 0 to be the UA
         * request and index 1 the delete request.
         */
        final List<Bundle> received = new ArrayList<>();

        @Override
        public Bundle handle(Bundle bundle) {
            received.add(bundle);
            HashMap<String, String> file = new HashMap<>();
            file.put("path", "/client/ua/no_ua.dat.0");
            file.put("data", "<item ua_event=\"client\" />");
            Bundle answer = new Bundle();
            // The answer is a serializable list of maps, each holding a "path" and its "data".
            answer.putSerializable("client_ua_data", new ArrayList<>(Collections.singletonList(file)));
            return answer;
        }

        @Override
        public void onConnect() {
        }

        @Override
        public void onDisconnect() {
        }
    }

    @Test
    public void clientUaDataIsSavedForTheUploadAndTheClientDeletesItsFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("action.com.selrorix.wallpaper.IPC").setPackage(app.getPackageName());
        // Makes `bindService` with this intent connect to the binder of a `WallpaperIpcService`
        // created here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, WallpaperIpcService.class),
                Robolectric.setupService(WallpaperIpcService.class).onBind(bind));
        UaClient client = new UaClient();
        WallpaperManagerImpl.create(app, BinderKey.from_other_app_client).register(client);
        // Lets the binding and the registration finish on the main looper before the request is
        // made.
        shadowOf(Looper.getMainLooper()).idle();

        // The assertions follow without polling, so by the time this call returns the client's
        // data is saved and the delete request has been sent.
        AppContext.getWallpaperState().requestClientUaData();

        // The client's data is saved under ua/ with the "client_ua_" prefix.
        File[] saved = new File(FilePaths.getStoragePath("ua/")).listFiles((dir, name) -> name.startsWith("client_ua_"));
        assertEquals(1, saved.length);
        assertEquals("<item ua_event=\"client\" />", new String(FileUtils.readBytes(saved[0].getPath())));
        assertEquals("delete_client_ua_file", client.received.get(1).getString("method"));
        // The delete request lists exactly the path the client reported.
        assertEquals(Collections.singletonList("/client/ua/no_ua.dat.0"), client.received.get(1).getSerializable("paths"));
    }

    /** Blocks the main thread (this test's) until the watchdog reports it. */
    private static boolean blockMainThread() throws InterruptedException {
        // In Robolectric this test runs on the main thread, so `waitForLog`'s sleeping loop is the
        // block itself. It passes once the watchdog logs a stack that names this method.
        return waitForLog("UiBlockChecker", "StatsUaTest.blockMainThread");
    }
}
