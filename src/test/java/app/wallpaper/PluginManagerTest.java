/*
 * Robolectric tests for the plugin manager: registering card plugins from built-in, installed and
 * bundled sources, choosing and replacing the current card, calling an event plugin service over a
 * binding that is released after a delay, installing an apk file, and passing action maps through
 * a Parcel. Test APKs are built by PluginTestFiles in the cache directory. One test swaps in an
 * application whose assets hold a bundled plugin and whose package manager lists an installed card
 * service before startup runs. Results are read back through AppContext, preferences, log lines,
 * shadows and the plugin directory.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.selrorix.plugin.card.impl.ICard;
import com.selrorix.plugin.card.impl.IEngine;
import com.selrorix.plugin.card.impl.IEvent;
import com.selrorix.plugin.card.impl.IEventCallback;
import com.selrorix.plugin.card.impl.IPlugin;
import com.selrorix.plugin.card.impl.IView;
import com.selrorix.plugin.card.impl.action.ActionCreator;
import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionArray;
import com.selrorix.plugin.card.impl.action.IActionMap;
import com.selrorix.plugin.card.impl.action.IBooleanAction;
import com.selrorix.plugin.event.echo.EchoEventService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    /**
     * A debug build of the app that ships the test card plugin as fenrovel/plugin/selrorix-card-ext.apk,
     * on a device where a card plugin app (com.selrorix.plugin.card.e3d) is installed.
     */
    public static class BundledPluginApp extends ShellApplication {
        /**
         * Asset manager built in onCreate around the bundled asset package. It stays null until
         * then, which is why getAssets falls back to the default.
         */
        private AssetManager assets;

        @Override
        public void onCreate() {
            try {
                // The debuggable flag is set before super.onCreate, so plugin startup already sees
                // a debug build.
                getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
                File dir = getCacheDir();
                // A version 120 plugin APK is placed inside an asset package under the name
                // selrorix-card-ext.apk. That package is added to a new AssetManager through the
                // reflectively invoked addAssetPath.
                File bundled = PluginTestFiles.pluginApk(dir, "com.selrorix.plugin.card.ext", 120);
                assets = AssetManager.class.newInstance();
                AssetManager.class.getDeclaredMethod("addAssetPath", String.class)
                        .invoke(assets, PluginTestFiles.assetPackage(dir, bundled, "selrorix-card-ext.apk").getPath());

                // An installed card app at version 130, whose sourceDir points to a real test APK.
                // Its service is given the card action filter so that a service query by that
                // action finds it.
                PackageInfo installed = new PackageInfo();
                installed.packageName = "com.selrorix.plugin.card.e3d";
                installed.versionCode = 130;
                installed.applicationInfo = new ApplicationInfo();
                installed.applicationInfo.packageName = installed.packageName;
                installed.applicationInfo.sourceDir = PluginTestFiles.pluginApk(dir, installed.packageName, 130).getPath();
                shadowOf(getPackageManager()).installPackage(installed);
                ComponentName service = new ComponentName(installed.packageName, installed.packageName + ".CardService");
                shadowOf(getPackageManager()).addServiceIfNotPresent(service);
                shadowOf(getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.selrorix.plugin.card"));
            } catch (Exception e) {
                // Reflection and file building throw checked exceptions. They are rethrown
                // unchecked so that application start fails loudly.
                throw new IllegalStateException(e);
            }
            // super.onCreate runs last, because plugin startup must see both the bundled asset and
            // the installed package.
            super.onCreate();
        }

        @Override
        public AssetManager getAssets() {
            return assets != null ? assets : super.getAssets();
        }
    }

    /**
     * Looks a package up in the manager's card plugin map and casts the result. It returns null
     * when the package is not registered.
     */
    private static LoadedPlugin card(String packageName) {
        return (LoadedPlugin) AppContext.getPluginManager().getCardPlugins().get(packageName);
    }

    @Test
    @Config(application = BundledPluginApp.class)
    public void startRegistersBuiltInInstalledAndBundledCards() throws Exception {
        // The three sources register at their own versions: 110 built in, 130 installed and 120
        // bundled.
        assertEquals(110, card("com.selrorix.plugin.card.andro").getVersion());
        assertEquals(130, card("com.selrorix.plugin.card.e3d").getVersion());
        LoadedPlugin bundled = card("com.selrorix.plugin.card.ext");
        assertEquals(120, bundled.getVersion());
        // The bundled APK is copied from assets into the plugin directory under its asset name.
        assertTrue(new File(FilePaths.getPluginDir(), "selrorix-card-ext.apk").isFile());
        // without a module plugin the card inflates its own layout through its context
        Context plugin = bundled.getContext();
        TextView view = (TextView) LayoutInflater.from(plugin)
                .inflate(plugin.getResources().getIdentifier("card", "layout", "com.selrorix.plugin.card.ext"), null);
        assertEquals("card", view.getText());
        Context context = RuntimeEnvironment.getApplication();
        // The plugin preferences record, under the asset name, the status provider version that
        // copied it.
        assertEquals(AppContext.getStatusProvider().getVersion(),
                context.getSharedPreferences("selrorix_plugin", 0).getString("selrorix-card-ext.apk", null));
        // meta-data valued "event" makes the plugin the provider of that event
        assertTrue(ShadowLog.getLogsForTag("PluginManager").stream()
                .anyMatch(item -> item.msg.startsWith("add name:com.selrorix.plugin.event.weather plugin:" + bundled)));
        // the main process saves each registered version (on the scheduler's executor)
        int saved = 0;
        // Up to 300 polls 100 ms apart, about 30 s, wait for the version to be saved off the main
        // thread.
        for (int i = 0; i < 300 && saved == 0; i++) {
            saved = new SelrorixPluginVersionPrefs().getInt("com.selrorix.plugin.card.ext", 0);
            Thread.sleep(100);
        }
        assertEquals(120, saved);
    }

    /**
     * Card double that keeps the IPlugin passed to onCreate and counts onDestory calls, so the
     * tests can check which plugin it was given and how often it was destroyed.
     */
    static class RecordingCard implements ICard {
        IPlugin plugin;
        int destroyed;

        @Override public void onCreate(IPlugin plugin) { this.plugin = plugin; }
        @Override public String[] getLibrarys() { return new String[0]; }
        @Override public int version() { return 1; }
        @Override public void callPlugin(IAction action, IEventCallback callback) { }
        @Override public IEngine onCreateEngine() { return null; }
        @Override public IView onCreateView() { return null; }
        @Override public IView onCreateView(Bundle bundle) { return null; }
        @Override public void onDestory() { destroyed++; }
        @Override public int cardType() { return 1; }
    }

    @Test
    public void cardLookupFallsBackToTheDefaultCardAndDestroysTheOldOne() {
        PluginManager plugins = AppContext.getPluginManager();
        // Card package by wallpaper type value. Any unknown value falls back to the default
        // package ending in "andro".
        assertEquals("com.selrorix.plugin.card.engine", plugins.getCardPackage(WallpaperType.live_wallpaper.getValue()));
        assertEquals("com.selrorix.plugin.card.e3d", plugins.getCardPackage(WallpaperType.selrorix_3d_wallpaper.getValue()));
        assertEquals("com.selrorix.plugin.card.andro", plugins.getCardPackage("unknown"));

        RecordingCard card = new RecordingCard();
        // After addCard, loadCard returns the same instance, calls onCreate with a plugin named
        // after the key, and makes it the current card.
        plugins.addCard("com.test.card", card);
        assertSame(card, plugins.loadCard("com.test.card", null));
        assertEquals("com.test.card", card.plugin.getPackageName());
        assertSame(card, plugins.getCard());

        // Loading a missing package destroys the previous card once and returns a DefaultCard. The
        // current plugin becomes the default package, and the second argument is kept as the ext
        // plugin.
        ICard fallback = plugins.loadCard("com.test.missing", "com.test.card");
        assertTrue(fallback instanceof DefaultCard);
        assertEquals(1, card.destroyed);
        assertEquals("com.selrorix.plugin.card.andro", plugins.getCurrentPlugin().getPackageName());
        assertEquals("com.test.card", plugins.getExtPlugin().getPackageName());
        // Reloading the default with a null second argument clears the ext plugin. The destroy
        // count stays at 1, so the replaced card is not destroyed twice.
        plugins.loadCard("com.selrorix.plugin.card.andro", null);
        assertEquals(1, card.destroyed);
        assertNull(plugins.getExtPlugin());
    }

    @Test
    public void eventCallGoesToThePluginServiceAndTheReplyComesBack() {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = "com.selrorix.plugin.event.echo.app";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 3;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // A fake installed package exposes EchoEventService under its action. Binding to that
        // action and package is wired to the binder of a real service instance built by
        // Robolectric.
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName service = new ComponentName(pkg, EchoEventService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(EchoEventService.ACTION));
        IBinder binder = Robolectric.buildService(EchoEventService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(EchoEventService.ACTION).setPackage(pkg), service, binder);

        IEvent event = AppContext.getPluginManager().getEvent("echo");
        IActionMap request = ActionCreator.createActionMap();
        request.setEvent("echo");
        request.setAction("say");
        request.put("text", ActionCreator.createStringAction("hello"));
        IAction[] reply = new IAction[1];
        // The reply is stored in a one-element array because the lambda can only capture
        // effectively final variables. Idling the looper delivers it.
        event.callPlugin(request, action -> reply[0] = action);
        shadowOf(Looper.getMainLooper()).idle();

        IActionMap answer = (IActionMap) reply[0];
        assertEquals("echo", answer.getEvent());
        assertEquals("say_done", answer.getAction());
        assertEquals("hello", answer.getString("echo", null));
        // The binding is kept right after the reply and is released once one second of looper time
        // has passed.
        assertEquals(0, shadowOf(app).getUnboundServiceConnections().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        // a call within a second of the last reply keeps the binding until a second after its own
        event.callPlugin(request, action -> reply[0] = action);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        event.callPlugin(request, action -> reply[0] = action);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
        // An event name that no plugin provides yields null instead of a proxy.
        assertNull(AppContext.getPluginManager().getEvent("nobody"));
    }

    @Test
    public void installedApkFileIsRegisteredAndOtherProcessesAreTold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PluginManager plugins = AppContext.getPluginManager();
        String pkg = "com.selrorix.plugin.card.engine";
        // Installing an APK file registers version 140 and tells other processes with a
        // findUnInstallApk sync aimed at the plugin module.
        plugins.installApkFile(PluginTestFiles.pluginApk(app.getCacheDir(), pkg, 140).getPath());
        assertEquals(140, card(pkg).getVersion());

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent sync = sent.get(sent.size() - 1);
        assertEquals("action.com.selrorix.provider.sync", sync.getAction());
        assertEquals("findUnInstallApk", sync.getStringExtra("operation"));
        assertEquals("plugin", sync.getStringExtra("module"));
        assertEquals(SyncTarget.sync_process.name(), sync.getStringExtra("method"));

        // an older copy of a registered plugin does not replace it
        plugins.installApkFile(PluginTestFiles.pluginApk(app.getCacheDir(), pkg, 135).getPath());
        assertEquals(140, card(pkg).getVersion());
        assertEquals(2, new File(FilePaths.getPluginDir()).list().length);
    }

    @Test
    public void actionMapCrossesProcessesInsideABundle() {
        // The map mixes a boolean, an integer, an array of strings and a nested map holding a
        // double, so every kind of value crosses the parcel.
        IActionMap map = ActionCreator.createActionMap();
        map.setEvent("plugin");
        map.setAction("copy");
        map.put("plugin_copied_finished", ActionCreator.createBooleanAction(true));
        map.put("count", ActionCreator.createIntegerAction(2));
        IActionArray files = ActionCreator.createActionArray();
        files.add(ActionCreator.createStringAction("plugin/a.apk"));
        files.add(ActionCreator.createStringAction("plugin/b.apk"));
        map.put("plugin_array", files);
        IActionMap inner = ActionCreator.createActionMap();
        inner.put("scale", ActionCreator.createDoubleAction(0.5));
        map.put("inner", inner);
        Bundle bundle = new Bundle();
        bundle.putParcelable("map", map);

        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // The position is reset to 0 so that reading starts at the data just written.
        parcel.setDataPosition(0);
        Bundle received = Bundle.CREATOR.createFromParcel(parcel);
        // The class loader is set before getParcelable, so the bundle can load the action map's
        // classes when it unparcels.
        received.setClassLoader(IActionMap.class.getClassLoader());
        IActionMap copy = received.getParcelable("map");

        assertEquals("plugin", copy.getEvent());
        assertEquals("copy", copy.getAction());
        assertTrue(copy.getBoolean("plugin_copied_finished", false));
        assertTrue(((IBooleanAction) copy.getValueByKey("plugin_copied_finished")).getBooleanValue());
        // Numbers read as strings give their text form: 2 gives "2" and 0.5 gives "0.5". A missing
        // key returns the given default, or null for getActionMap.
        assertEquals("2", copy.getString("count", null));
        IAction[] values = ((IActionArray) copy.getValueByKey("plugin_array")).getValues();
        assertEquals("plugin/b.apk", values[1].getStringValue());
        assertEquals("0.5", copy.getActionMap("inner").getString("scale", null));
        assertEquals("none", copy.getString("missing", "none"));
        assertNull(copy.getActionMap("missing"));
    }
}
