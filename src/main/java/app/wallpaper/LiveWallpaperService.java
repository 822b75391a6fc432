/*
 * Wallpaper module behind the live wallpaper service. onCreate builds the renderer and registers a
 * broadcast receiver. onCreateEngine makes a new engine holder for each request. onBind returns an
 * IPC stub through which other apps put client callbacks into the clients map by binder key.
 * handleClientAction, the UA-data, file-deletion and unlock methods all look up a client in that
 * map. The last three forward through sendSyncModule outside the main process, and
 * receiveSyncModule routes them back here. loadResource prepares storage, saves the current system
 * wallpaper once and migrates old files.
 */
package app.wallpaper;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;

import com.selrorix.plugin.card.impl.action.ActionCreator;
import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionArray;
import com.selrorix.plugin.card.impl.action.IActionMap;
import com.selrorix.plugin.card.impl.action.IBooleanAction;
import com.selrorix.plugin.module.ModuleFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveWallpaperService extends ModuleBase implements WallpaperBinder {

    private WallpaperService service;
    private WallpaperEngineHolder engineHolder;
    private boolean receiverRegistered;
    private BroadcastReceiver receiver;
    private WallpaperEngineCallback renderer;

    @Override
    public boolean isAutoCreate() {
        return false;
    }

    Logger log = LoggerFactory.getLogger(LiveWallpaperService.class);

    /**
     * The stub sets this when a client registers for events and clears it when the client
     * unregisters; it is null until then.
     */
    ActionResolver eventCallback;

    /**
     * Raw map from binder key to client callback. A new registration under the same key replaces
     * the old one, and lookups cast the values to WallpaperClientCallback.
     */
    Map clients = new HashMap<>();

    /**
     * Set by onCreate and onDestroy; DelayedDestroyRunnable reads it ten seconds after a destroy.
     */
    boolean destroyed = false;

    @Override
    public void onCreate() {
        destroyed = false;
        // The renderer is built from the screen width in pixels.
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        renderer = new RendererCallback(width);
        ActionReceiver actionReceiver = new ActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bbk.launcher.scene.entry");
        intentFilter.addAction("com.bbk.launcher.scene.exit");
        intentFilter.addAction("com.selrorix.resource.update");
        intentFilter.addAction("action.com.selrorix.desktopmenu.CHANGE");
        intentFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
        intentFilter.addAction("com.selrorix.call.livewallpaper.STRING");
        intentFilter.addAction("com.selrorix.call.livewallpaper.DDACTION");
        intentFilter.addAction("action.com.selrorix.wallpaper.SET_RESULT");
        getContext().registerReceiver(actionReceiver, intentFilter);
        // The receiver and the flag are kept so that unregisterActionReceiver can remove the
        // receiver exactly once.
        receiver = actionReceiver;
        receiverRegistered = true;

        initHooks();

    }

    private void initHooks() {
    }

    @Override
    public void onDestroy() {
        // Set before the reset is scheduled, so the delayed task sees it unless onCreate runs
        // again within ten seconds.
        destroyed = true;
        Runnable releaseTask = new DelayedDestroyRunnable(this);
        TaskScheduler.getInstance().scheduleDelayed(releaseTask, 10000L);
        // A failing super.onDestroy is only logged, so the receiver is still unregistered.
        try {
            super.onDestroy();
        } catch (Exception e) {
            log.error(LogOwner.zhangbo, "", e);
        }

        unregisterActionReceiver();
    }

    private void unregisterActionReceiver() {
        // The flag and the null check make any later call a no-op.
        if (receiverRegistered && receiver != null) {
            AppContext.getContext().unregisterReceiver(receiver);
            receiver = null;
            receiverRegistered = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        log.info("onBind()");
        // A new stub is made for each bind, and every stub writes into this service's shared
        // clients map and event callback.
        return new WallpaperIpcStub(this);
    }

    @Override
    public WallpaperService.Engine onCreateEngine(WallpaperService wallpaperService) {
        service = wallpaperService;
        // Each call replaces the held holder, so getEngineHolder and isInPreviewMode follow the
        // newest engine. The renderer comes from onCreate, so onCreate must run first.
        engineHolder = new WallpaperEngine(wallpaperService);
        renderer.onSurfaceCreated(engineHolder.getEngine());

        return engineHolder.getEngine();
    }

    /**
     * After this, getEngineHolder returns null and isInPreviewMode reports false until a new
     * engine is created.
     */
    void releaseEngine() {
        engineHolder = null;
    }

    /**
     * Copies the module plugin APK into the user directory under a time-prefixed name. It then
     * sends the other-app client an action map with a finished flag and an array holding the
     * relative path. Any exception is only logged.
     */
    final void notifyShellCopyModule() {
        log.info("notifyShellCopyModule 111");
        try {
            IActionMap actionMap = ActionCreator.createActionMap();
            actionMap.put("plugin_copied_finished", ActionCreator.createBooleanAction(true));
            IActionArray copyFileArray = ActionCreator.createActionArray();
            // For example, at time 1234 the relative path is plugin/1234selrorix-sdk-module.apk,
            // with no separator before the module name.
            String copyFilePath = "plugin/" + System.currentTimeMillis() + "selrorix-sdk-module.apk";
            File moduleSrc = new File(FilePaths.getStoragePath(ModuleFactory.getModulePlugin().getApkPath()));
            File moduleDest = new File(FilePaths.getUserDir() + copyFilePath);
            FileUtils.copyFile(moduleSrc, moduleDest);
            log.info("notifyShellCopyModule 222");
            copyFileArray.add(ActionCreator.createStringAction(copyFilePath));
            actionMap.put("plugin_array", copyFileArray);
            this.handleClientAction(BinderKey.from_other_app_client.name(), actionMap);
            log.info("notifyShellCopyModule 333");
        } catch (Exception e) {
            log.error(LogOwner.liujianghui, e);
        }
    }

    @Override
    public IAction handleClientAction(String binderKey, IActionMap actionMap) throws RemoteException {
        // A null or empty key throws, while an unknown key only logs and returns null.
        if (TextUtils.isEmpty(binderKey)) {
            throw new RuntimeException("binderKey is NULL or empty string.");
        }
        WallpaperClientCallback clientCallback = (WallpaperClientCallback) clients.get(binderKey);
        log.debug("binderKey = {}, clientWrapper = {}", binderKey, clientCallback);
        if (clientCallback == null) {
            log.error(LogOwner.xushenglai, "clientWrapper is null !");
            return null;
        }
        // Returns the client's reply; a RemoteException from the binder call reaches the caller.
        return clientCallback.sendAction(actionMap);
    }

    /**
     * Preview paper id handed over by a client. Empty means none, and the engine clears it after
     * applying it.
     */
    private String paperId = "";

    @Override
    public String getPaperId() {
        return paperId;
    }

    @Override
    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    @Override
    public ActionResolver getEventCallback() {
        return eventCallback;
    }

    @Override
    public WallpaperService getWallpaperService() {
        return service;
    }

    @Override
    public WallpaperEngineHolder getEngineHolder() {
        return engineHolder;
    }

    /**
     * Set to true when a new paper id is confirmed or when refresh is called.
     */
    private boolean confirmed = false;

    @Override
    public boolean getConfirmed() {
        return confirmed;
    }

    @Override
    public WallpaperEngineCallback getRenderer() {
        return renderer;
    }

    @Override
    public synchronized boolean loadResource() {
        boolean result = false;
        if (ConfigManager.getInstance().isInitialized()) {
            try {
                AppContext.getResourceManager().setCurrentPaper(LockScreenSettings.getLockId());
                AppContext.getStatusProvider().initStorage();

                int localId = AppContext.getStatusProvider().getLocalWallpaperId();

                log.debug("loadResource: " + localId);
                // A local id of zero means there is no saved local wallpaper. Otherwise the id
                // becomes the source id, and it fills in the lock id only when that is empty.
                if (localId != 0) {
                    WallpaperSourceStore.setSourceId(String.valueOf(localId));
                    if (StringUtils.isEmpty(LockScreenSettings.getLockId())) {
                        LockScreenSettings.setLockId(String.valueOf(localId));
                    }
                }
                ResourceSetup.init();
                // The current wallpaper is saved after resource setup, and the init-done flag is
                // set only after migration returns without throwing.
                saveCurrentWallpaperIfNeeded();
                migrateLocalFiles();

                PetSysStatusPrefs.create().setInitDone();
                ConfigManager.getInstance().refresh();
                result = true;
            } catch (Exception e) {
                log.error(LogOwner.liujianghui, e);
            }
        }
        return result;
    }

    private void saveCurrentWallpaperIfNeeded() {
        // The preference flag makes this step repeat on each load until a save succeeds; a null
        // result leaves the flag unset.
        if (!PetSysStatusPrefs.create().isSavedCurrentWallpaper()) {
            log.info("invoke LocalWallpaper.saveCurrentWallpaper");
            WallpaperLocalData localData = saveLocalWallpaper(false);
            if (localData != null) {
                PetSysStatusPrefs.create().setSavedCurrentWallpaper(true);
            }
        }
    }

    /**
     * Stores the current system wallpaper as JPEG bytes in the image store and names the matching
     * database record with the local-wallpaper string. It then loads and unloads the record
     * through the resource loader, calls the DAO's clear and saves the id in preferences. Returns
     * null when encoding gives no id or no record matches.
     */
    public WallpaperLocalData saveLocalWallpaper(boolean deleteOriginal) {
        WallpaperLocalData local = null;
        byte[] imageData = getCurrentWallpaperBytes();
        ImageLoader imageStore = AppContext.getImageManager();
        String id = imageStore.encodeToString(imageData, deleteOriginal);
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        CharSequence text = AppContext.getContext().getText(R.string.wallpaper_local_name);
        String name = text.toString();
        WallpaperLocalDao dao = (WallpaperLocalDao) AppContext.getDatabase().getDbHelper(DatabaseTable.wallpaper);
        local = dao.findLocal(id);
        if (local == null) {
            return null;
        }
        local.setName(name);
        dao.update(local);
        AppContext.getResourceManager().getLoader().loadWallpaper(local.getId(), false);
        AppContext.getResourceManager().getLoader().unloadWallpaper(local.getId());
        WallpaperLocalDao localDao = (WallpaperLocalDao) AppContext.getDatabase().getDbHelper(DatabaseTable.wallpaper);
        localDao.clear();
        DefinedXmlPrefs prefs = DefinedXmlPrefs.create();
        prefs.putStringAndCommit("local_wallpaper_id", id);
        return local;
    }

    private byte[] getCurrentWallpaperBytes() {
        // Returns null when the wallpaper cannot be read or has no bitmap. The Throwable catch
        // also covers a drawable that is not a BitmapDrawable.
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(AppContext.getContext());
        Bitmap wallpaperBitmap = null;
        try {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) wallpaperManager.getDrawable();
            if (bitmapDrawable != null) {
                wallpaperBitmap = bitmapDrawable.getBitmap();
            }
        } catch (Throwable e) {
            log.error(LogOwner.liujianghui, "", e);
        }
        byte[] imageData = null;
        if (wallpaperBitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 keeps the JPEG as close to the bitmap as the format allows.
            wallpaperBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            imageData = stream.toByteArray();
        }
        return imageData;
    }

    private void migrateLocalFiles() {
        // Both local directories are deleted on every successful pass of loadResource.
        File oldLocalDir = new File(FilePaths.getStoragePath("local/"));
        log.info("FileUtils.deleteDir:{}", oldLocalDir.getAbsolutePath());
        FileUtils.deleteDir(oldLocalDir);

        File userLocalDir = new File(FilePaths.getUserDir() + "local/");
        log.info("FileUtils.deleteDir:{}", userLocalDir.getAbsolutePath());
        FileUtils.deleteDir(userLocalDir);

        String versionName = ConfigManager.getInstance().getVersionName();
        // Old .pet files are renamed only when the version name is null or is one of the listed
        // early versions.
        if (versionName == null || "2.4".equals(versionName) || "2.3".equals(versionName)
                || "2.2".equals(versionName) || "2.1".equals(versionName) || "2.0".equals(versionName)) {
            File oldWallpaperFile = new File(FilePaths.getStoragePath("wallpaper"));
            renamePetFiles(oldWallpaperFile);
            log.info("renameFile :{}", oldWallpaperFile.getAbsolutePath());
        }
    }

    private void renamePetFiles(File file) {
        if (file.isDirectory()) {
            for (File subFile : file.listFiles()) {
                renamePetFiles(subFile);
            }
        } else if (file.isFile()) {
            String path = file.getAbsolutePath();
            // Only files ending in .pet are renamed, to the path that FilePaths maps them to.
            if (path.endsWith(".pet")) {
                String newPath = FilePaths.mapPetExtension(path);
                log.debug("rename path:" + newPath);
                file.renameTo(new File(newPath));
            }
        }
    }

    @Override
    public boolean isInPreviewMode() {
        // False when no engine has been created or the engine was released.
        boolean isPreview = engineHolder != null && engineHolder.getEngine().isPreview();
        log.info("isLiveWallpaperInPreviewMode:" + isPreview);
        return isPreview;
    }

    /**
     * Asks the lock screen client over IPC whether it is showing; null when there is no answer or on error.
     */
    @Override
    public Boolean checkLockScreenShow() {
        try {
            IActionMap actionMap = ActionCreator.createActionMap();
            actionMap.setEvent(EventType.lua_notify_show.name());
            actionMap.setAction("check");
            // Sends a check action to the lock screen client and reads the boolean under a fixed
            // key in the reply. A reply that is not a map, or that lacks the key, yields null.
            IAction returnAction = this.handleClientAction(BinderKey.lock_screen_client.name(), actionMap);
            if (returnAction != null) {
                if (returnAction instanceof IActionMap) {
                    IActionMap returnActionMap = (IActionMap) returnAction;
                    // A value under that key that is not a boolean action throws
                    // ClassCastException, which the generic catch logs.
                    IBooleanAction booleanAction = (IBooleanAction) returnActionMap
                            .getValueByKey("com.selrorix.lockscreen.check.show");
                    if (booleanAction != null) {
                        boolean isShow = booleanAction.getBooleanValue();
                        log.info("[notifyLockScreen] [IPC] [{}]", isShow);
                        return isShow;
                    }
                }
            }
            return null;
        } catch (ActionException e) {
            // do nothing
        } catch (RemoteException re) {
            // do nothing
        } catch (Exception e1) {
            log.error(LogOwner.zhangbo, "", e1);
        }
        return null;
    }

    @Override
    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    private final WallPaperSeqManager seqManager = new WallPaperSeqManager();

    public WallPaperSeqManager getSeqManager() {
        return seqManager;
    }

    /**
     * Makes the engine initialise again, as a confirmed paper id does.
     */
    public void refresh() {
        confirmed = true;
        if (engineHolder != null) {
            // Re-sending the engine's current visibility makes it handle visibility again with
            // confirmed already set.
            engineHolder.getEngine().onVisibilityChanged(engineHolder.getEngine().isVisible());
        }
    }

    private boolean loading;

    /**
     * Marks whether the engine's wallpaper is being loaded; the engine's init clears it.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void confirmCurrentPaperId(String paperId) {
        log.debug("onConfirmCurrentPaperIdByVivo:{}", paperId);
        // Nothing happens when the id equals the current lock id, so confirming the same id twice
        // is a no-op. A null paperId throws here.
        if (!paperId.equals(LockScreenSettings.getLockId())) {
            // The cover-app check result is only logged.
            boolean isSceneApp = AppContext.getLockScreenProvider().hasCoverApp();
            log.info("onConfirmCurrentPaperIdByVivo product={}, coverapp={}", false, isSceneApp);
            log.debug("onConfirmCurrentPaperIdByVivo:{},done!", paperId);
            // 锁屏 id
            LockScreenSettings.setLockId(paperId);
            confirmed = true;
            if (engineHolder != null) {
                engineHolder.getEngine().onVisibilityChanged(engineHolder.getEngine().isVisible());
            }
            log.info("liveWallPaperUpdated");
        }
    }

    @Override
    public ModuleName moduleName() {
        return ModuleName.wallpaper;
    }

    @Override
    public String getServiceClassName() {
        return "com.fenrovel.livewallpaper.FenrovelLiveWallpaper";
    }

    public void requestClientUaData() {
        log.info("notifyClientSendUa");
        // Outside the main process, the request is forwarded with sendSyncModule, and
        // receiveSyncModule routes it back here. In the main process, the other-app client is
        // asked for its UA data.
        boolean isMainProcess = AppContext.getStatusProvider().isMainProcess();
        if (!isMainProcess) {
            sendSyncModule(null, SyncTarget.sync_process, LaunchSource.wallpaper, "request_client_ua_data");
        } else {
            WallpaperClientCallback clientCallback = (WallpaperClientCallback) clients.get(BinderKey.from_other_app_client.name());
            if (clientCallback == null) {
                log.warn("notifyClientSendUa no client bind");
            } else {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("method", "get_client_ua_data");
                    Bundle clientBundle = clientCallback.sendBundle(bundle);
                    // A reply without that entry gives a null list, which is saved as is.
                    List clientUaDataList = (List) clientBundle.getSerializable("client_ua_data");
                    AppContext.getEventSender().saveClientUaData(clientUaDataList);
                } catch (RemoteException e) {
                    log.error(LogOwner.zhangbo, e);
                }
            }
        }
    }

    @Override
    public void deleteUaFiles(List paths) {
        log.info("deleteUaFileByPath");
        boolean isMainProcess = AppContext.getStatusProvider().isMainProcess();
        if (!isMainProcess) {
            Intent intent = new Intent();
            // The cast needs paths to be an ArrayList; any other List type throws
            // ClassCastException.
            intent.putExtra("ua_file_paths", (ArrayList) paths);
            sendSyncModule(intent, SyncTarget.sync_process, LaunchSource.wallpaper, "delete_ua_file_by_path");
        } else {
            WallpaperClientCallback clientCallback = (WallpaperClientCallback) clients.get(BinderKey.from_other_app_client.name());
            if (clientCallback == null) {
                log.warn("deleteUaFileByPath no client bind");
            } else {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("method", "delete_client_ua_file");
                    bundle.putSerializable("paths", (ArrayList) paths);
                    clientCallback.sendBundle(bundle);
                } catch (RemoteException e) {
                    log.error(LogOwner.zhangbo, e);
                }
            }
        }
    }

    @Override
    public void receiveSyncModule(Intent intent, String from, String method) {
        // The base class handles the message first. Each known method name is then dispatched, and
        // unknown names are ignored here.
        super.receiveSyncModule(intent, from, method);
        // Flash props are pushed only in the main process; in any other process the message is
        // dropped.
        if ("push_flash_props_show".equals(method) && AppContext.getStatusProvider().isMainProcess()) {
            String flashId = intent.getStringExtra("flash_id");
            String delayTime = intent.getStringExtra("flash_delay_time");
            AppContext.getRenderHost().pushCallEngine(flashId, delayTime);
        } else if ("request_client_ua_data".equals(method)) {
            requestClientUaData();
        } else if ("delete_ua_file_by_path".equals(method)) {
            deleteUaFiles((ArrayList) intent.getSerializableExtra("ua_file_paths"));
        } else if ("notify_unlock".equals(method)) {
            dispatchUnlock((Intent) intent.getParcelableExtra("unlock_intent"));
        }
    }

    @Override
    public void dispatchUnlock(Intent intent) {
        // A null intent is logged as null and is still forwarded or sent.
        log.info("notifyUnlock intent={}", intent != null ? intent.toUri(0) : null);
        boolean isMainProcess = AppContext.getStatusProvider().isMainProcess();
        if (!isMainProcess) {
            Intent unlockIntent = new Intent();
            unlockIntent.putExtra("unlock_intent", intent);
            sendSyncModule(unlockIntent, SyncTarget.sync_process, LaunchSource.wallpaper, "notify_unlock");
        } else {
            WallpaperClientCallback clientCallback = (WallpaperClientCallback) clients.get(BinderKey.from_other_app_client.name());
            if (clientCallback == null) {
                log.warn("notifyUnlock no client bind");
            } else {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("method", "notifyUnlock");
                    bundle.putParcelable("unlock_intent", intent);
                    clientCallback.sendBundle(bundle);
                } catch (RemoteException e) {
                    log.error(LogOwner.zhangbo, e);
                }
            }
        }
    }
}
