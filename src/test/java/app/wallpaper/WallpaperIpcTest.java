/*
 * Robolectric tests of the wallpaper's cross-process interface. The IPC service is bound through
 * the shadow application, and calls go through the proxy, the stub or the client manager to the
 * shared wallpaper state. They cover bundle and action exchange, push peeks and runs, motion
 * events, client registration and callbacks, the lock-screen and other-app clients, and copying
 * the module plugin apk into a shared folder. ClientCallback stands in for a connecting app and
 * records what the wallpaper sends. The shortcut feature switch is closed after each test because
 * one test turns it on.
 */
package app.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fenrovel.ipc.data.FlashContentDataParcelable;
import com.selrorix.plugin.card.impl.action.ActionCreator;
import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionArray;
import com.selrorix.plugin.card.impl.action.IActionMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperIpcTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restore() {
        // Closes the shortcut switch that otherAppIsAskedAndSwitchedByTheWallpaper enables, so it
        // does not carry into later tests.
        FeatureSwitch.shortcut.setClosed();
    }

    /** Binds the manifest's IPC service as the system would for a bindService call. */
    private IBinder bindIpc() {
        // Registering the binder with the shadow application for this intent makes a later
        // bindService with the same intent receive it. WallpaperManagerImpl connects that way in
        // the client tests.
        Intent intent = new Intent("action.com.selrorix.wallpaper.IPC").setPackage(app.getPackageName());
        IBinder binder = Robolectric.setupService(WallpaperIpcService.class).onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, WallpaperIpcService.class), binder);
        return binder;
    }

    /**
     * The "action" string is the key that both exchangeBundle and client calls are given to select
     * what to do.
     */
    private static Bundle action(String action) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        return bundle;
    }

    /** A client app's callback: records what the wallpaper sends and answers the UA request. */
    private static class ClientCallback implements BundleCallback {
        /**
         * Bundles are kept in arrival order, and the other-app test reads them by index.
         */
        final List<Bundle> received = new ArrayList<>();
        boolean connected;

        @Override
        public Bundle handle(Bundle bundle) {
            received.add(bundle);
            Bundle answer = new Bundle();
            // Every request gets the same answer, an empty list under "client_ua_data".
            answer.putSerializable("client_ua_data", new ArrayList<String>());
            return answer;
        }

        @Override
        public void onConnect() {
            connected = true;
        }

        @Override
        public void onDisconnect() {
            connected = false;
        }
    }

    @Test
    public void transactionsPassThroughTheBinder() throws Exception {
        IBinder binder = bindIpc();
        IWallpaperService service = new WallpaperServiceProxy(binder);

        // A null bundle and a lock-used bundle both return null. The lock-used call still persists
        // shell_lock_enable as true.
        assertNull(service.exchangeBundle(null));
        assertNull(service.exchangeBundle(action("selrorix_lock_used")));
        assertTrue(new NextKeyPrefs().getBoolean("shell_lock_enable", false));

        // Exactly one flash content, id 5, is pushed, so the peek reports a count of 1 and id 5 as
        // the latest.
        AppContext.getFlashManager().getRepository(FlashContentType.flash_content).push("5");
        Bundle peek = action("ipc_push_action_peek");
        IActionMap param = ActionCreator.createActionMap();
        param.put("type", ActionCreator.createStringAction("flash_content"));
        peek.putParcelable("push_param", param);
        PushMultiData peeked = service.exchangeBundle(peek).getParcelable("push_multi_peek");
        assertEquals(1, peeked.getCount());
        assertEquals("5", ((FlashContentDataParcelable) peeked.getLatest()).getId());
        // Another app's bundle arrives with a class loader that knows none of this app's classes.
        Parcel wire = Parcel.obtain();
        // Writing the bundle to a parcel and reading it back gives a bundle whose contents are
        // unparcelled only when read, as they are after a real transaction.
        peek.writeToParcel(wire, 0);
        wire.setDataPosition(0);
        Bundle received = Bundle.CREATOR.createFromParcel(wire);
        // This loader has a null parent and resolves none of the app's classes. The non-null peek
        // shows that the stub reads push_param without relying on the bundle's own loader.
        received.setClassLoader(new ClassLoader(null) { });
        assertNotNull(WallpaperServiceStub.asInterface(binder).exchangeBundle(received).getParcelable("push_multi_peek"));
        Bundle multi = action("ipc_push_action_multi");
        multi.putParcelable("push_param", param);
        // The multi action returns every pushed item of the type as a list, here one.
        assertEquals(1, service.exchangeBundle(multi).getParcelableArrayList("push_multi_data").size());

        IActionMap run = ActionCreator.createActionMap();
        run.put("id", ActionCreator.createStringAction("5"));
        run.put("type", ActionCreator.createStringAction("flash_content"));
        // A run map with id "5" and type flash_content answers ipc_run_result true.
        assertTrue(((IActionMap) service.exchangeAction(run)).getBoolean("ipc_run_result", false));

        long now = SystemClock.uptimeMillis();
        service.sendMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 2, 0));
        // Registering client "k" sets the wallpaper's event callback, and unregistering it clears
        // it again.
        service.registerClient("k");
        assertNotNull(AppContext.getWallpaperState().getEventCallback());
        service.unregisterClient("k");
        assertNull(AppContext.getWallpaperState().getEventCallback());
    }

    @Test
    public void lockScreenClientConnectsAndAnswersTheWallpaper() throws Exception {
        bindIpc();
        WallpaperManagerImpl client = WallpaperManagerImpl.create(app, BinderKey.lock_screen_client);
        // The client stays disconnected until register, and the binding callback arrives only when
        // the main looper is idled.
        assertFalse(client.isConnected());
        ClientCallback callback = new ClientCallback();
        client.register(callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(client.isConnected());
        assertTrue(callback.connected);
        client.connect();
        // connect sets the wallpaper's event callback, and disconnect below clears it.
        assertNotNull(AppContext.getWallpaperState().getEventCallback());

        // With the lock-screen client connected, the check answers FALSE rather than null.
        assertEquals(Boolean.FALSE, AppContext.getWallpaperState().checkLockScreenShow());

        Bundle setLock = action("set_lock_id");
        setLock.putString("lock_id", "33");
        // A client call with action set_lock_id stores lock_id as the lock id.
        client.call(setLock);
        assertEquals("33", LockScreenSettings.getLockId());
        client.disconnect();
        assertNull(AppContext.getWallpaperState().getEventCallback());
    }

    @Test
    public void otherAppIsAskedAndSwitchedByTheWallpaper() throws Exception {
        bindIpc();
        WallpaperManagerImpl client = WallpaperManagerImpl.create(app, BinderKey.from_other_app_client);
        ClientCallback callback = new ClientCallback();
        client.register(callback);
        shadowOf(Looper.getMainLooper()).idle();
        LiveWallpaperService wallpaper = AppContext.getWallpaperState();

        IActionMap toggle = ActionCreator.createActionMap();
        // The map is handled as a "function" action named "shortcut" with enable true. The key
        // sycn_switch_to_jar is used as it stands, and the handling turns the shortcut feature on.
        toggle.put("sycn_switch_to_jar", ActionCreator.createBooleanAction(true));
        toggle.put("action", ActionCreator.createStringAction("function"));
        toggle.put("name", ActionCreator.createStringAction("shortcut"));
        toggle.put("enable", ActionCreator.createBooleanAction(true));
        wallpaper.handleClientAction(BinderKey.from_other_app_client.name(), toggle);
        assertTrue(FeatureSwitch.shortcut.isEnabled());

        // Each of the three calls sends one bundle to the client callback, in this order: the UA
        // data request, the paths to delete, then the unlock intent.
        wallpaper.requestClientUaData();
        ArrayList<String> paths = new ArrayList<>();
        paths.add("ua/1.dat");
        wallpaper.deleteUaFiles(paths);
        wallpaper.dispatchUnlock(new Intent("unlock"));
        assertEquals("get_client_ua_data", callback.received.get(0).getString("method"));
        assertEquals(paths, callback.received.get(1).getSerializable("paths"));
        assertEquals("unlock", ((Intent) callback.received.get(2).getParcelable("unlock_intent")).getAction());
    }

    @Test
    public void otherAppGetsTheModulePluginInTheSharedFolder() throws Exception {
        // A plugin apk for the module package at version 3 is built in the cache dir and copied
        // into the plugin dir under the module file name.
        File apk = PluginTestFiles.pluginApk(app.getCacheDir(), "com.selrorix.plugin.module", 3);
        FileUtils.copyFile(apk, new File(FilePaths.getPluginDir() + "selrorix-sdk-module.apk"));
        List<IActionMap> sent = new ArrayList<>();
        // Registering the other-app client binder starts the plugin copy. The stub records every
        // action sent to the client and answers null.
        new WallpaperServiceProxy(bindIpc()).registerClientBinder(BinderKey.from_other_app_client.name(), new WallpaperClientStub() {
            @Override
            public Bundle sendBundle(Bundle bundle) {
                return null;
            }

            @Override
            public IAction sendAction(IAction action) {
                sent.add((IActionMap) action);
                return null;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // The module version is read from the apk placed in the plugin dir.
        assertEquals(3, AppContext.getStatusProvider().getModuleVersion());
        assertTrue(sent.get(0).getBoolean("plugin_copied_finished", false));
        // The first entry of plugin_array is a path relative to the user dir that starts with
        // "plugin/", and the file there holds the same bytes as the source apk.
        String copied = ((IActionArray) sent.get(0).getValueByKey("plugin_array")).getValues()[0].getStringValue();
        assertTrue(copied.startsWith("plugin/"));
        assertArrayEquals(FileUtils.readBytes(apk.getPath()), FileUtils.readBytes(FilePaths.getUserDir() + copied));
    }
}
