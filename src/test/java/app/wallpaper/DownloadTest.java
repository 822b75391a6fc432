/*
 * Drives the app's download manager against a local file server on 127.0.0.1. Before each test the
 * server's address becomes the only download address and the network is set to wifi. Tasks are
 * added as a plugin adds them, and Events records what each task reports. await then polls, idling
 * the main looper between checks, until the wanted event, file or count shows up. The tests cover
 * resuming from a partial file, a second start that arrives during the first, relative addresses,
 * groups, notification actions, network and consent rules, reloading saved tasks, TLS host checks,
 * and the mode where the download service runs in another process and is reached only through
 * Parcels.
 */
package app.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.fenrovel.component.download.DownloadService;
import com.selrorix.common.lib.data.download.CustomerDownloadTaskData;

import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * Downloads from the app's start against the stand-in file server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Recreated before each test and stopped after it; its request log is what several tests
     * check.
     */
    private StandInFileServer server;
    /**
     * The folder the server serves from; serve writes files into it by their relative path.
     */
    private File root;

    /** The app where the download service runs in a process of its own (the separate-process mode). */
    public static class SeparateProcessApp extends ShellApplication {
        /**
         * The service's process name is changed before super.onCreate so startup sees the download
         * service in a process of its own; the test then expects IpcDownloadTask tasks.
         */
        @Override
        public void onCreate() {
            try {
                ServiceInfo info = getPackageManager().getServiceInfo(new ComponentName(this, DownloadService.class), 0);
                info.processName = getPackageName() + ":download";
                shadowOf(getPackageManager()).addOrUpdateService(info);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    /** A download request as a plugin hands it to the manager. */
    static class Info implements DownloadTaskInfo {
        final MediaResource file = new MediaResource();
        final CustomerDownloadTaskData data = new CustomerDownloadTaskData();
        final Object tag;
        /**
         * 0x1F by default; tests change it per case, such as 1 for the task named wifiOnly.
         */
        int flag = 0x1F;
        /**
         * 0 by default; tests set 16 or 0x1F where a case needs a dialog flag.
         */
        int dialog;

        Info(String path, String url, Object tag) {
            file.setFilePath(path);
            file.setDownloadUrl(url);
            data.setId(path);
            this.tag = tag;
        }

        public Object getTag() { return tag; }
        public DownloadType getType() { return DownloadType.apk; }
        public int getDialogFlag() { return dialog; }
        public CustomerDownloadTaskData getTaskData() { return data; }
        public MediaResource getFileData() { return file; }
        public long getSize() { return -1; }
        public DownloadPriority getPriority() { return DownloadPriority.middle; }
        public int getFlag() { return flag; }
        public boolean isResumable() { return false; }
        public boolean isPreferWifi() { return false; }
    }

    /** Records the events a task reports. */
    static class Events extends DownloadListener {
        final List<String> seen = new CopyOnWriteArrayList<>();

        /**
         * Each handler returns add's result, which is true.
         */
        public boolean onStart(DownloadTaskController t) { return seen.add("start"); }
        public boolean onError(DownloadTaskController t, RangeInfo e) { return seen.add("error"); }
        public boolean onCancel(DownloadTaskController t) { return seen.add("cancel"); }
        public boolean onResume(DownloadTaskController t) { return seen.add("resume"); }
        public boolean onFinish(DownloadTaskController t) { return seen.add("finish"); }
        public boolean onPause(DownloadTaskController t) { return seen.add("pause"); }
        public boolean onRun(DownloadTaskController t, long done, long total) {
            // Records "run" only once, and only after some bytes have arrived: a call with done 0
            // records nothing, the first call with done above 0 adds "run", and later calls return
            // false.
            return done > 0 && !seen.contains("run") && seen.add("run");
        }
    }

    @Before
    public void startServer() throws Exception {
        root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
        server = new StandInFileServer(root);
        // Makes the server the only download address, so tasks that use the address list go to it.
        new FrontAddressPrefs().setFrontAddresses("{\"download\":[\"" + server.getUrl() + "\"]}");
        // Starts each test on wifi without a broadcast, so no receiver reacts to a network change.
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private byte[] serve(String path, int size) throws Exception {
        byte[] content = new byte[size];
        // Seeded with the size, so serving the same size twice yields the same bytes.
        new Random(size).nextBytes(content);
        File file = new File(root, path);
        // Creates nested folders such as plugin/ under the server root.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return content;
    }

    private static void setNetwork(int type, boolean broadcast) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // Only a broadcast makes the app notice the change; without one, only its later reads of
        // the active network see the new type.
        if (broadcast) {
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 1500 rounds of 20 ms, about 30 seconds. Each round idles the main looper so
        // callbacks posted to the main thread run between checks.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a condition that never holds fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The statistics file's text once it holds the text (the ua_agent module writes it on its own thread). */
    private static String statistics(String text) throws Exception {
        // The file name includes the app's version name, so it follows whatever version the status
        // provider reports.
        String path = FilePaths.getStoragePath("ua/no_ua_" + AppContext.getStatusProvider().getVersionName() + ".dat.0");
        String content = "";
        // Up to 600 reads 50 ms apart; if the text never appears, the last content read is
        // returned and the caller's contains check fails.
        for (int i = 0; i < 600 && !content.contains(text); i++) {
            Thread.sleep(50);
            content = new File(path).exists() ? new String(FileUtils.readBytes(path)) : "";
        }
        return content;
    }

    private static int savedTasks() {
        return ((TaskRegistry) AppContext.getDatabase().getDbHelper(DatabaseTable.download_info)).getTasks().size();
    }

    @Test
    public void fileIsFetchedWithResumeAndTheFinishHandlerRuns() throws Exception {
        byte[] content = serve("plugin/a.apk", 100000);
        DownloadManager manager = AppContext.getDownloadManager();
        DownloadTaskController task = manager.addTask(new Info("plugin/a.apk", server.getUrl() + "plugin/a.apk", "a"));
        String savePath = FilePaths.getStoragePath("plugin/a.apk");
        // Puts the first 40000 of 100000 bytes in the temporary file, so the task should resume
        // rather than start over.
        FileUtils.writeBytes(Arrays.copyOf(content, 40000), savePath + ".vlifetemp", false);
        Events events = new Events();
        task.accept(events);

        assertTrue(task.start());
        await(() -> events.seen.contains("finish"));
        assertArrayEquals(content, FileUtils.readBytes(savePath));
        assertFalse(new File(savePath + ".vlifetemp").exists());
        // The server logs each request with its range, and the range must begin at 40000, the
        // length of the partial file.
        assertTrue(server.requests.toString(), server.requests.contains("GET /plugin/a.apk bytes=40000-"));
        // Continuing from a partial file on a first start does not count as a resume event.
        assertFalse(events.seen.contains("resume"));
        assertNull(manager.findTaskByKey("plugin/a.apk"));
        // A finished task leaves both the manager's map and the download table.
        assertEquals(0, savedTasks());
        assertTrue(statistics("type=\"finish\"").contains("dev_download_stat"));
    }

    @Test
    public void aStartArrivingWhileAnotherIsUnderwayIsNotQueuedTwice() throws Exception {
        serve("plugin/t.apk", 1000);
        MediaResource file = new MediaResource();
        file.setFilePath("plugin/t.apk");
        file.setDownloadUrl(server.getUrl() + "plugin/t.apk");
        // A task built directly, bypassing the manager, so that getFlag can be overridden.
        DownloadTask task = new SingleDownloadTask(file, AppContext.getDownloadManager(), Looper.getMainLooper()) {
            boolean checked;

            @Override
            public int getFlag() {
                // the second start (a network change, say) comes while the first one checks the network
                if (!checked) {
                    // The first flag read starts the task again from inside the outer start's own
                    // check, as a network change might; this nested start must succeed.
                    checked = true;
                    assertTrue(start());
                }
                return super.getFlag();
            }
        };
        task.setFlag(0x1F);
        task.setSavePath(FilePaths.getStoragePath("plugin/t.apk"));

        // The outer start then returns false, and only one request reaches the server.
        assertFalse(task.start());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.requests.size());
    }

    @Test
    public void relativeAddressGoesToTheDownloadServerList() throws Exception {
        serve("plugin/d.apk", 2000);
        // An empty download list leaves the relative address "./plugin/d.apk" with no server to
        // resolve against.
        new FrontAddressPrefs().setFrontAddresses("{\"download\":[]}");
        DownloadTaskController task = AppContext.getDownloadManager().addTask(new Info("plugin/d.apk", "./plugin/d.apk", "d"));
        Events events = new Events();
        task.accept(events);

        // with no download address the start ends in an error, and a later start runs again
        assertTrue(task.start());
        // Waits until the task has also cleared its started flag, which a second start needs.
        await(() -> events.seen.contains("error") && !((DownloadTask) task).getStarted().get());
        new FrontAddressPrefs().setFrontAddresses("{\"download\":[\"" + server.getUrl() + "\"]}");
        assertTrue(task.start());
        await(() -> events.seen.contains("finish"));
        // The resolved request also carries a channelid query after the path.
        assertTrue(server.requests.toString(), server.requests.get(0).startsWith("GET /plugin/d.apk?channelid="));
        assertEquals(2000, new File(FilePaths.getStoragePath("plugin/d.apk")).length());
    }

    @Test
    public void groupFinishesAfterAllChildren() throws Exception {
        byte[] content = serve("plugin/g1.apk", 3000);
        // a stale file under a child's name is fetched anew, not resumed
        FileUtils.writeBytes(new byte[100], FilePaths.getStoragePath("plugin/g1.apk"), false);
        MediaResource first = new MediaResource();
        first.setFilePath("plugin/g1.apk");
        first.setDownloadUrl(server.getUrl() + "plugin/g1.apk");
        MediaResource second = new MediaResource();
        second.setFilePath("plugin/g2.apk");
        second.setDownloadUrl(server.getUrl() + "plugin/g2.apk");
        DownloadManager manager = AppContext.getDownloadManager();
        ManagedDownloadTask group = manager.addTaskGroup("plugin_update", Arrays.asList(first, second), DownloadType.apk);
        group.setFlag(1);
        group.setDialogFlag(0);
        Events events = new Events();
        group.accept(events);

        // g2 is not on the server yet: the group fails, leaves the map, and a later start downloads again
        group.start();
        await(() -> events.seen.contains("error"));
        assertNull(manager.findTaskByKey("plugin_update"));
        serve("plugin/g2.apk", 5000);
        assertTrue(group.start());
        await(() -> events.seen.contains("finish"));
        assertEquals(5000, new File(FilePaths.getStoragePath("plugin/g2.apk")).length());
        assertArrayEquals(content, FileUtils.readBytes(FilePaths.getStoragePath("plugin/g1.apk")));
        // The listener on the group sees a single finish, however many children the group has.
        assertEquals(1, events.seen.stream().filter("finish"::equals).count());
        assertNull(manager.findTaskByKey("plugin/g1.apk"));
    }

    @Test
    public void notificationCountsRunningDownloadsAndItsActionsPauseResumeAndCancel() throws Exception {
        byte[] content = serve("plugin/slow.apk", 200000);
        serve("plugin/b.apk", 1000);
        // Slows the server so the transfer is still under way when the pause action is sent.
        server.delayMillis = 100;
        DownloadManager manager = AppContext.getDownloadManager();
        // Added but never started, so the ticker below counts only the slow task.
        manager.addTask(new Info("plugin/b.apk", server.getUrl() + "plugin/b.apk", "b"));
        Info slow = new Info("plugin/slow.apk", server.getUrl() + "plugin/slow.apk", new TaskTag("slow", null, null));
        slow.dialog = 16;
        DownloadTaskController task = manager.addTask(slow);
        Events events = new Events();
        task.accept(events);

        task.start();
        await(() -> events.seen.contains("run"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(NotificationProvider.DOWNLOAD_NOTIFICATION_ID);
        assertNotNull(shown);
        assertEquals("1 downloading", shown.tickerText.toString());

        // The first notification action pauses the task; the temporary file then holds part of the
        // content.
        shown.actions[0].actionIntent.send();
        await(() -> events.seen.contains("pause") && !((DownloadTask) task).getStarted().get());
        long partial = new File(FilePaths.getStoragePath("plugin/slow.apk") + ".vlifetemp").length();
        assertTrue(partial > 0 && partial < content.length);
        server.delayMillis = 0;
        // The second action resumes it, with the server back at full speed.
        shown.actions[1].actionIntent.send();
        await(() -> events.seen.contains("finish"));
        assertArrayEquals(content, FileUtils.readBytes(FilePaths.getStoragePath("plugin/slow.apk")));
        // The resumed request starts at the partial file's length.
        assertTrue(server.requests.contains("GET /plugin/slow.apk bytes=" + partial + "-"));

        // Cancels by tag, which removes task b; with no downloads left, the notification is gone.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action.com.selrorix.download.CANCEL_DOWNLOAD")
                .putExtra("download_extra_task_tag", "b"));
        await(() -> manager.findTaskByKey("plugin/b.apk") == null);
        assertNull(shadowOf(nm).getNotification(NotificationProvider.DOWNLOAD_NOTIFICATION_ID));
    }

    @Test
    public void tasksWaitForAnAllowedNetworkOrTheUsersConsent() throws Exception {
        serve("plugin/w.apk", 2000);
        serve("plugin/m.apk", 2000);
        // Mobile network, announced by broadcast so the manager sees it.
        setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        DownloadManager manager = AppContext.getDownloadManager();
        Info wifiOnly = new Info("plugin/w.apk", server.getUrl() + "plugin/w.apk", "w");
        wifiOnly.flag = 1;
        DownloadTaskController waiting = manager.addTask(wifiOnly);
        Events waitingEvents = new Events();
        waiting.accept(waitingEvents);
        Info asking = new Info("plugin/m.apk", server.getUrl() + "plugin/m.apk", "m");
        asking.dialog = 0x1F;
        DownloadTaskController asked = manager.addTask(asking);
        Events askedEvents = new Events();
        asked.accept(askedEvents);

        waiting.start();
        asked.start();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // On mobile the task with flag 1 is paused instead of running, and one row is in the
        // download table at that point.
        assertTrue(waitingEvents.seen.contains("pause"));
        assertEquals(1, savedTasks());
        // Confirming the dialog lets the asking task finish on mobile, while the waiting task
        // still does not.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> askedEvents.seen.contains("finish"));
        assertFalse(waitingEvents.seen.contains("finish"));

        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        // Advances the main looper's clock so work delayed after the wifi broadcast can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        await(() -> waitingEvents.seen.contains("finish"));
        assertTrue(new File(FilePaths.getStoragePath("plugin/w.apk")).exists());
    }

    @Test
    public void savedTaskIsReloadedTenSecondsAfterStart() throws Exception {
        serve("plugin/r.apk", 4000);
        SavedDownload saved = new SavedDownload();
        saved.setKey("plugin/r.apk");
        saved.setDownloadType(DownloadType.apk);
        saved.setFlag(0x1F);
        saved.setSavePath("plugin/r.apk");
        saved.getFileData().setFilePath("plugin/r.apk");
        saved.getFileData().setDownloadUrl(server.getUrl() + "plugin/r.apk");
        ((TaskRegistry) AppContext.getDatabase().getDbHelper(DatabaseTable.download_info)).saveTask(saved);

        // Ten seconds of main looper time let the reload happen; the row then disappears once the
        // full 4000 bytes are on disk.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> savedTasks() == 0 && new File(FilePaths.getStoragePath("plugin/r.apk")).length() == 4000);
    }

    @Test
    public void tlsLayeredOverAnOpenConnectionChecksTheHostName() throws Exception {
        TrustingSSLSocketFactory factory = new TrustingSSLSocketFactory(null);
        List<String> checked = new CopyOnWriteArrayList<>();
        factory.setHostnameVerifier(new X509HostnameVerifier() {
            // Records the host names the factory checks against its socket.
            public void verify(String host, SSLSocket socket) { checked.add(host); }
            public void verify(String host, X509Certificate cert) { }
            public void verify(String host, String[] cns, String[] subjectAlts) { }
            public boolean verify(String host, SSLSession session) { return false; }
        });
        // the open connection stands for a proxy tunnel
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket tunnel = new Socket(proxy.getInetAddress(), proxy.getLocalPort())) {
            // Layers TLS over the connected socket under the given host name and closes it, with
            // autoClose true.
            factory.createSocket(tunnel, "files.example.com", 443, true).close();
        }
        // The socket check ran exactly once, with the host name given to createSocket.
        assertEquals(Arrays.asList("files.example.com"), checked);
    }

    /**
     * Static, so a callback binder gets one wrapper for as long as the class stays loaded, and
     * registering the same binder again reuses that wrapper.
     */
    private static final Map<IBinder, IBinder> proxies = new HashMap<>();

    /**
     * A binder as another process sees it: no local object, so every call crosses as a Parcel. The
     * callback a client registers through it reaches the service the same way, as one proxy per binder.
     */
    private static IBinder remote(IBinder local) {
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // Returning null makes asInterface take the proxy path, so every call is
                // marshalled into a Parcel.
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // For a register call, the incoming callback binder is wrapped the same way, so
                // the service also calls back through Parcels.
                if (code == DownloadServiceStub.TRANSACTION_register) {
                    data.enforceInterface(DownloadServiceStub.DESCRIPTOR);
                    IBinder callback = proxies.computeIfAbsent(data.readStrongBinder(), DownloadTest::remote);
                    // A new Parcel carries the token and the wrapped binder, because the
                    // original's data was already read past the binder.
                    data = Parcel.obtain();
                    data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
                    data.writeStrongBinder(callback);
                }
                // Other transaction codes go to the real binder unchanged.
                return local.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    @Config(application = SeparateProcessApp.class)
    public void separateProcessModeDownloadsThroughTheService() throws Exception {
        byte[] content = serve("plugin/s.apk", 30000);
        Context app = RuntimeEnvironment.getApplication();
        ComponentName service = new ComponentName(app, DownloadService.class);
        // Any bindService for DownloadService receives the wrapped binder in place of the
        // service's own.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service,
                remote(Robolectric.setupService(DownloadService.class).onBind(new Intent())));
        DownloadManager manager = AppContext.getDownloadManager();
        DownloadTaskController task = manager.addTask(new Info("plugin/s.apk", server.getUrl() + "plugin/s.apk", "s"));
        // In this mode the manager hands out IPC-backed tasks.
        assertTrue(task instanceof IpcDownloadTask);
        Events events = new Events();
        task.accept(events);
        // Lets the bind and callback registration run on the main looper before the task starts.
        shadowOf(Looper.getMainLooper()).idle();
        task.start();
        await(() -> events.seen.contains("finish"));
        assertArrayEquals(content, FileUtils.readBytes(FilePaths.getStoragePath("plugin/s.apk")));

        // the map is empty, so the manager unbound; the next task binds and registers its callback again
        Info missing = new Info("plugin/none.apk", server.getUrl() + "plugin/none.apk", "n");
        // Sets the task data's type key to "app"; the failure statistics below expect this
        // download's id.
        missing.data.setFieldValue("type", "app");
        DownloadTaskController failing = manager.addTask(missing);
        Events failingEvents = new Events();
        failing.accept(failingEvents);
        shadowOf(Looper.getMainLooper()).idle();
        failing.start();
        await(() -> failingEvents.seen.contains("error"));
        // The failing task reports start exactly once and ends in FAILURE.
        assertEquals(1, failingEvents.seen.stream().filter("start"::equals).count());
        assertEquals(TaskState.FAILURE, ((DownloadTask) failing).getState());
        assertTrue(statistics("apk_download_fail").contains("id=\"plugin/none.apk\""));
    }
}
