/*
 * Robolectric tests for server addresses, the protocol client and the plugin_update task, run
 * against a local file server rooted at a server directory in the app cache. Before each test the
 * FRONT_URL setting is pointed at the server's front/address.api, so address lookups ask it.
 * server.requests records each request line and server.posts the posted bodies. The plugin tests
 * build apks with PluginTestFiles into root/plugins, set the active network type and start the
 * task as the app does. They then poll, sleeping 100 ms per round for at most 300 rounds, until a
 * plugin appears or the task service's queue empties.
 */
package app.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.fenrovel.component.service.TaskService;
import com.fenrovel.component.service.TaskServiceProvider;
import com.selrorix.plugin.module.ModuleFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * Server addresses, the protocol client and the plugin update, against the stand-in server on
 * 127.0.0.1 (the FRONT_URL setting points the app at it).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerProtocolTest {
    private StandInFileServer server;
    private File plugins;

    @Before
    public void startServer() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
        plugins = new File(root, "plugins");
        plugins.mkdirs();
        server = new StandInFileServer(root);
        // commit writes synchronously, so the setting is in place before any test code reads it.
        new FrontAddressPrefs().getEditor().putString(ProtocolClient.FRONT_URL, server.getUrl() + "front/address.api").commit();
    }

    @After
    public void stopServer() {
        // Stopped after each test, so the next test starts its own server.
        server.stop();
    }

    @Test
    public void addressListsComeFromTheFrontApiAndAreKept() {
        // These three lookups together make a single request: the front answer is fetched once and
        // then kept in FrontAddressPrefs.
        assertArrayEquals(new String[]{server.getUrl()}, ServerAddress.getAddresses(AddressType.download));
        assertEquals(server.getUrl(), ServerAddress.getFirstAddress(AddressType.stat_url));
        assertEquals(server.getUrl(), new ConfigManager().getUrl());
        assertEquals(1, server.requests.size());
        assertTrue(new FrontAddressPrefs().getFrontAddresses().contains(server.getUrl()));

        // a kept answer older than a day is asked for again
        new FrontAddressPrefs().getEditor().putLong("FRONT_TIME", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        // A FRONT_TIME 25 hours back is more than a day old, so this lookup asks the front API
        // again and the request count goes from 1 to 2.
        ServerAddress.getAddresses(AddressType.server);
        assertEquals(2, server.requests.size());

        // without the setting the front list is the app's own fixed pair
        new FrontAddressPrefs().getEditor().remove(ProtocolClient.FRONT_URL).commit();
        // With FRONT_URL removed, the front type returns exactly the fixed list from
        // getAddressUrls.
        assertArrayEquals(ServerAddress.getAddressUrls(), ServerAddress.getAddresses(AddressType.front));
    }

    @Test
    public void requestWithoutAnswerGoesToOnError() {
        // The only server address points at a path the server has no file for, so the request
        // fails and onError gets a store whose key is the protocol's class name.
        new FrontAddressPrefs().setFrontAddresses("{\"server\":[\"" + server.getUrl() + "missing/\"]}");
        // A one-element array lets the anonymous sink write a result the test can read.
        String[] failed = new String[1];
        AppContext.getProtocolClient().dispatch(new PluginListProtocol(), new ResourceSink() {
            public void onResponse(AbstractProtocol record) { }
            public void onError(KeyValueStore store) { failed[0] = store.getKey(); }
        });
        assertEquals("PluginListProtocol", failed[0]);
    }

    private static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks a connected network of the given type as active; wifi or mobile decides whether
        // plugin downloads happen.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
    }

    /** Starts plugin_update as the timing task does, and runs it in the task service as the OS would. */
    private static void runPluginUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        TaskServiceProvider tasks = AppContext.getTaskService();
        tasks.executeTask(tasks.createTaskByType(TaskType.plugin_update));
        // Drains every started service intent, creating TaskService for each plugin_update intent
        // and calling startCommand with flags 0 and start id 1; other intents are dropped.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if ("plugin_update".equals(intent.getAction())) {
                Robolectric.buildService(TaskService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    private static LoadedPlugin card(String packageName) {
        // Null while the plugin manager has no card plugin under that package name.
        return (LoadedPlugin) AppContext.getPluginManager().getCardPlugins().get(packageName);
    }

    @Test
    public void newerPluginsAreDownloadedOnWifiAndInstalled() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Per the assertions, ext at version 150 is fetched and installed, andro at 100 is never
        // requested, and e3d at 160, already stored under the same file name, is not fetched
        // again.
        File newer = PluginTestFiles.pluginApk(plugins, "com.selrorix.plugin.card.ext", 150);
        File older = PluginTestFiles.pluginApk(plugins, "com.selrorix.plugin.card.andro", 100);
        File kept = PluginTestFiles.pluginApk(plugins, "com.selrorix.plugin.card.e3d", 160);
        File stored = new File(FilePaths.getStoragePath("plugin/" + kept.getName()));
        stored.getParentFile().mkdirs();
        Files.copy(kept.toPath(), stored.toPath());

        runPluginUpdate();
        // Waits up to about 30 s (300 rounds of 100 ms) for the ext card to load; each round idles
        // the main looper so posted work runs.
        for (int i = 0; i < 300 && card("com.selrorix.plugin.card.ext") == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(150, card("com.selrorix.plugin.card.ext").getVersion());
        // The first posted body is JSON whose version field is the app's version.
        assertEquals(String.valueOf(AppContext.getVersion()), new JSONObject(server.posts.get(0)[1]).getString("version"));
        assertTrue(new File(FilePaths.getStoragePath("plugin/" + newer.getName())).isFile());
        String requests = server.requests.toString();
        assertTrue(requests.contains("GET /plugins/" + newer.getName()));
        assertTrue(!requests.contains(older.getName()) && !requests.contains("GET /plugins/" + kept.getName()));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Installing a plugin sends a broadcast whose operation extra is findUnInstallApk.
        assertTrue(sent.stream().anyMatch(intent -> "findUnInstallApk".equals(intent.getStringExtra("operation"))));
    }

    @Test
    public void newerModulePluginIsDownloadedAndTheProcessRestarts() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Version 3 of the module plugin is placed as selrorix-sdk-module.apk in the plugin
        // directory and recorded in SelrorixPluginPrefs, while version 4 is served.
        File installed = PluginTestFiles.pluginApk(RuntimeEnvironment.getApplication().getCacheDir(), "com.selrorix.plugin.module", 3);
        FileUtils.copyFile(installed, new File(FilePaths.getPluginDir() + "selrorix-sdk-module.apk"));
        File newer = PluginTestFiles.pluginApk(plugins, "com.selrorix.plugin.module", 4);
        new SelrorixPluginPrefs().putIntAndCommit("com.selrorix.plugin.module", 3);

        // The trap turns the restart's exit into a SecurityException; the finally block removes it
        // even when an assertion fails.
        System.setSecurityManager(new ProcessStatusTest.ExitTrap());
        try {
            runPluginUpdate();
            // the task's run ends (onSuccess) after the restart is posted
            SignalQueue running = TaskServiceProvider.getScheduler(AppContext.getTaskService());
            for (int i = 0; i < 300 && running.size() > 0; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // After the update, the recorded version key is gone, the stored file matches the
            // served bytes, and the module reports version 4.
            assertFalse(new SelrorixPluginPrefs().contains("com.selrorix.plugin.module"));
            assertArrayEquals(FileUtils.readBytes(newer.getPath()), FileUtils.readBytes(FilePaths.getStoragePath("plugin/" + newer.getName())));
            assertEquals(4, ModuleFactory.getModulePlugin().module_version());
            try {
                // The exit comes within 2 s of looper time after the run ends.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                fail("process did not exit");
            } catch (SecurityException e) {
                assertEquals("exit 0", e.getMessage());
            }
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void updateWhileAPluginUpdateDownloadExistsStartsItAndEnds() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        File newer = PluginTestFiles.pluginApk(plugins, "com.selrorix.plugin.card.ext", 150);
        MediaResource file = new MediaResource();
        file.setFilePath("plugin/" + newer.getName());
        file.setDownloadUrl(server.getUrl() + "plugins/" + newer.getName());
        // A plugin_update download group for the same file is registered beforehand; the task is
        // then expected to start that download, seen as a GET for the file, and end its run.
        ManagedDownloadTask existing = AppContext.getDownloadManager().addTaskGroup("plugin_update", Collections.singletonList(file), DownloadType.apk);
        existing.setFlag(1);
        existing.setDialogFlag(0);
        runPluginUpdate();
        SignalQueue running = TaskServiceProvider.getScheduler(AppContext.getTaskService());
        for (int i = 0; i < 300 && running.size() > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals("the task's run has ended", 0, running.size());
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("GET /plugins/" + newer.getName())));
    }

    @Test
    public void withoutWifiNothingIsDownloaded() throws Exception {
        // On a mobile network exactly one body is still posted, but no GET under /plugins/ is made
        // and no card gets loaded.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        PluginTestFiles.pluginApk(plugins, "com.selrorix.plugin.card.ext", 150);
        runPluginUpdate();
        // the task's run has ended once it leaves the task service's queue
        SignalQueue running = TaskServiceProvider.getScheduler(AppContext.getTaskService());
        for (int i = 0; i < 300 && running.size() > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, running.size());
        assertEquals(1, server.posts.size());
        assertTrue(server.requests.stream().noneMatch(r -> r.startsWith("GET /plugins/")));
        assertNull(card("com.selrorix.plugin.card.ext"));
    }
}
