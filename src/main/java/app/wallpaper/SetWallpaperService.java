/*
 * Handles intents sent by other apps to set, apply or delete wallpapers and to start or stop the
 * lock screen module. Lock screen start and stop run at once on the calling thread. Other intents
 * are queued on a lazily created background HandlerThread, where they are dispatched to delete,
 * zip or start handling, and only the newest queued command is kept. Delete and zip handling
 * report their outcome in a result broadcast. Each handler ends by scheduling a self-stop, and any
 * new start cancels a pending stop.
 */
package app.wallpaper;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class SetWallpaperService extends BaseService {

    static Logger log = LoggerFactory.getLogger(SetWallpaperService.class);

    /**
     * Pending self-stop timer; replaced on each scheduleStop and cancelled whenever a new start
     * arrives.
     */
    private TaskTimer timer;

    private WallpaperLoader wallpaperLoader;

    /**
     * Created on the first queued command together with its own HandlerThread, then reused;
     * onDestroy quits its looper.
     */
    private Handler handler;

    /**
     * The last runnable posted to handler, kept so that a newer start can remove it before it
     * runs.
     */
    private Runnable pendingCommand;

    /**
     * Set on each onStart; the stop timer and the error path in handleStart call stopSelf on it.
     */
    Service hostService;

    public SetWallpaperService() {
        this.wallpaperLoader = new WallpaperLoader();
    }

    private void changeWallpaper(String wallpaperId) {
        log.info("theme center change wallpaperId id , id = {}", wallpaperId);
        this.wallpaperLoader.setWallpaper(wallpaperId, true, true);
    }

    /**
     * Runs on TaskScheduler and does nothing if the source file is missing. It deletes the current
     * wallpaper path and then copies the file to a path named wallpaperId plus ".zip". An
     * IOException is logged and the copy is abandoned.
     */
    private void downloadZip(final String downloadedFile, final String wallpaperId) {
        TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (FileUtils.exists(downloadedFile)) {
                    try {
                        File oldPath = new File(FilePaths.getCurrentWallpaperPath(""));
                        String newPath = FilePaths.getCurrentWallpaperPath(wallpaperId + ".zip");
                        log.info("wallpaperId = {}", wallpaperId);
                        if (oldPath.exists()) {
                            FileUtils.delete(oldPath);
                        }
                        FileUtils.copy(new File(downloadedFile), new File(newPath));
                    } catch (IOException e) {
                        log.error(LogOwner.liujianghui, e);
                    }
                }
            };
        });
    }

    private void applyFromAliyun(String wallpaperId, boolean set, String setType) {
        log.info("set wallpaper or lockscreen from aliyun");
        // A missing setType is treated as a wallpaper request.
        if (setType == null) {
            setType = "wallpaper";
        }

        // With the independence switch off, every type falls to the last branch and is applied as
        // a theme; e.g. "lockscreen" then starts the lock module and calls setTheme instead of
        // storing the lock id.
        if ("wallpaper".equals(setType) && FeatureSwitch.lock_screen_and_wallpaper_independent.isEnabled()) {
            log.info("set wallpaper from aliyun");
            wallpaperLoader.setWallpaper(wallpaperId, true, set);
        } else if ("lockscreen".equals(setType) && FeatureSwitch.lock_screen_and_wallpaper_independent.isEnabled()) {
            log.info("set lockscreen from aliyun");
            handleStartLockscreen();
            LockScreenSettings.setLockId(wallpaperId);
        } else {
            log.info("set theme from aliyun");
            handleStartLockscreen();
            wallpaperLoader.setTheme(wallpaperId, true, set);
        }
    }

    private void ignoreCommand(boolean visible, String action) {
    }

    /**
     * A null or empty package name is replaced by a fixed prefix followed by paperid, so paperid
     * "42" gives that prefix ending in 42.
     */
    private String resolvePackageName(final String paperid, final String independet_package_name) {
        String indepentPackageName = independet_package_name;
        if (TextUtils.isEmpty(indepentPackageName)) {
            log.debug("indepentPackageName is null");
            indepentPackageName = "com.selrorix.vivo.wallpaper.res.number" + paperid;
        }
        return indepentPackageName;
    }

    final void handleDelete(Intent intent) {
        log.info("handleDeleteCommand start.");
        String wallpaperId = intent.getStringExtra("wallpaperId");
        // 0: deleted, 1: delete failed, 2: paper is in use
        int resultCode = 0;
        String lockScreenCurrentPaperId = LockScreenSettings.getLockId();
        // The id the lock screen currently uses is refused with code 2 before any removal is
        // tried.
        if (lockScreenCurrentPaperId != null && lockScreenCurrentPaperId.equals(wallpaperId)) {
            resultCode = 2;
        } else {
            if (!AppContext.getPaperProvider().removeMyPaper(wallpaperId)) {
                resultCode = 1;
            }
        }

        Intent it = new Intent();
        it.setAction("action.com.selrorix.wallpaper.DELETE_WALLPAPER_FROM_OTHER");
        String partnerPackageName = intent.getStringExtra("partnerPackageName");
        log.info("partnerPackageName={}", partnerPackageName);

        // Without a partner package the broadcast is not limited to a single receiver.
        if (!TextUtils.isEmpty(partnerPackageName)) {
            it.setPackage(partnerPackageName);
        }

        it.putExtra("result_code", resultCode);
        it.putExtra("wallpaperId", wallpaperId);
        // Broadcast failures are only logged; the stop is still scheduled afterwards.
        try {
            ShortcutSender.sendBroadcast(it);
        } catch (Exception e) {
            log.error(LogOwner.liujianghui, "send_broadcast_error", e);
        }

        log.info("handleDeleteCommand end.");

        scheduleStop();
    }

    /**
     * Applies a wallpaper package sent by a partner and answers with a SET_RESULT broadcast.
     * result_code is 0 on success, 2 when there is no file and the id is empty or not downloaded,
     * and 1 when the zip branch throws.
     */
    final void handleZip(Intent i) {
        ZipWallpaper zipWallpaper = null;
        clearPending();
        String partnerPackageName = i.getStringExtra("partnerPackageName");
        boolean setLockScreenAndWallpaper = i.getBooleanExtra("setWallpaper", false);

        String wallpaperId = null;
        String downloadedFile = null;
        // Release builds with the real lock screen on API 23 or later ignore zip_path and look for
        // the zip by id in a fixed system directory; the file stays null if it is absent.
        if (AppContext.getStatusProvider().getStage() == ReleaseStage.release
                && AppContext.getLockScreenProvider().isRealLockscreen() && Build.VERSION.SDK_INT >= 23) {
            wallpaperId = i.getStringExtra("wallpaperId");
            File file = new File("/data/skin/unlock/wallpaper_" + wallpaperId + ".zip");
            if (file.exists()) {
                downloadedFile = file.getAbsolutePath();
            }
        } else {
            downloadedFile = i.getStringExtra("zip_path");
            wallpaperId = i.getStringExtra("wallpaperId");
        }

        log.info("handleZipCommand wallpaperId={}, zip_path={}, setWallpaper={}, intent={}", wallpaperId, downloadedFile,
                (setLockScreenAndWallpaper), i.toUri(0));

        Intent it = new Intent("action.com.selrorix.wallpaper.SET_RESULT");
        if (!TextUtils.isEmpty(partnerPackageName)) {
            it.setPackage(partnerPackageName);
        }
        // With no file, an already downloaded paper is applied by id.
        if (TextUtils.isEmpty(downloadedFile)) {
            if (AppContext.getPaperProvider() != null) {
                boolean isWallpaper = AppContext.getPaperProvider().isDownloaded(wallpaperId);
                if (!TextUtils.isEmpty(wallpaperId) && isWallpaper) {
                    wallpaperLoader.applyPaper(wallpaperId, true);
                    it.putExtra("result_code", 0);
                } else {
                    it.putExtra("result_code", 2);
                }
            }
        } else if (FilePaths.isApkFile(downloadedFile)) {
            AppContext.getPluginManager().installApkFile(downloadedFile);
            it.putExtra("result_code", 0);
        } else {
            try {
                List<File> fileList = (List<File>) FileUtils.listFiles(downloadedFile);

                // Without an id extra, the first entry named like wallpaper_item_<id>_<rest>.xml
                // supplies the id: "wallpaper_item_123_a.xml" splits into four parts and gives
                // "123", while "wallpaper_item_123.xml" has only three parts and is skipped.
                if (wallpaperId == null) {
                    for (File entry : fileList) {
                        String fileName = entry.getName();
                        if (fileName.startsWith("wallpaper_item_") && fileName.endsWith(".xml")) {

                            String paperIds[] = fileName.split(Pattern.quote("_"));
                            if (paperIds.length > 3) {
                                wallpaperId = paperIds[2];
                                zipWallpaper = new ZipWallpaper(paperIds[2]);
                                break;
                            }
                        }
                    }
                } else {
                    zipWallpaper = new ZipWallpaper(wallpaperId);
                }

                // Thrown so that the outer catch reports code 1.
                if (zipWallpaper == null) {
                    throw new IOException("no wallpaper item in " + downloadedFile);
                }
                // A failed registration is logged, but the apply continues.
                try {
                    zipWallpaper.register(AppContext.getContext());
                } catch (Exception e) {
                    log.error(LogOwner.liujianghui, e);
                }

                if (wallpaperId == null || "".equals(wallpaperId)) {
                    AppContext.getSystemKeyguard().clear();
                }

                // The copy is handed to TaskScheduler and is not awaited before the apply below.
                downloadZip(downloadedFile, wallpaperId);

                boolean sdkSkipPreview = i.getBooleanExtra(
                        "selrorix_skip_wallpaper_preview", false);
                String setType = i.getStringExtra("setType");
                // The skip-preview extra sets the wallpaper directly; otherwise setType and the
                // setWallpaper extra decide between wallpaper, lock screen and theme.
                if (sdkSkipPreview) {
                    changeWallpaper(wallpaperId);
                } else {
                    applyFromAliyun(wallpaperId, setLockScreenAndWallpaper, setType);
                }

                it.putExtra("result_code", 0);
            } catch (Exception e) {
                log.error(LogOwner.liujianghui, "", e);
                it.putExtra("result_code", 1);
            }
        }

        // The id, including one found inside the zip, is echoed back when known.
        if (wallpaperId != null) {
            it.putExtra("wallpaperId", wallpaperId);
        }

        log.info("send Broadcast action:{},protocol={}", it.getAction(), it.getPackage());

        try {
            ShortcutSender.sendBroadcast(it);
        } catch (Exception e) {
            log.error(LogOwner.liujianghui, "send_broad_cast_error", e);
        }

        scheduleStop();
    }

    /**
     * Configures a WallpaperAssistant from the intent extras and starts it, with set_wallpaper
     * defaulting to true. Any exception stops the host service at once, and scheduleStop still
     * runs afterwards.
     */
    final void handleStart(Intent intent) {
        try {
            WallpaperAssistant assistant = createAssistant(intent);
            String paperid = intent.getStringExtra("paperid");
            boolean isSetWallpaper = intent.getBooleanExtra("set_wallpaper",
                    true);

            String independet_package_name = intent
                    .getStringExtra("independent_package_name");
            boolean isShowLiveWallpaper = CpuUtils.isLiveWallpaperShowing(AppContext.getContext());
            String startAction = intent.getStringExtra("selrorix_action");

            log.debug("assistant = {}, paperid:{}, isSetWallpaper = {}, indepentPackageName = {}, isShowSelrorixWallpaper = {}, selrorixAction = {}",
                    assistant, paperid,
                    isSetWallpaper, independet_package_name,
                    isShowLiveWallpaper, startAction);

            String indepentPackageName = resolvePackageName(paperid, independet_package_name);
            String wallpaperFilePath = intent.getStringExtra("wallpaper_file_path");
            // Only an existing regular file sets the assistant's wallpaper directory, which
            // becomes its parent folder.
            if (wallpaperFilePath != null) {
                File file = new File(wallpaperFilePath);
                if (file.isFile()) {
                    assistant.setWallpaperDir(file.getParent());
                }
            }

            ignoreCommand(isShowLiveWallpaper, startAction);
            assistant.setPaperId(paperid);
            assistant.setApplyWallpaper(isSetWallpaper);
            assistant.setIndependentPackageName(indepentPackageName);
            // Must come after setApplyWallpaper(isSetWallpaper), because the edit action overrides
            // that value with false.
            if ("edit".equals(startAction)) {
                assistant.setApplyWallpaper(false);
            }
            // Preview mode is on only for the exact action "preview".
            assistant.setPreview("preview".equals(startAction));
            log.debug("[handleStartCommand(.)] assistant:start");
            assistant.start(AppContext.getContext(), true, false);
            log.debug("[handleStartCommand(.)] assistant:finish");

            // The live wallpaper is set unless the action is preview or the sdk switch is on.
            if (!("preview".equals(startAction)) && !FeatureSwitch.sdk.isEnabled()) {
                CpuUtils.setLiveWallpaper(AppContext.getContext());
            }

            // Edit opens the editor activity in the app's own package for this paper; otherwise,
            // if the live wallpaper was not showing when the command began, the loader is
            // released.
            if ("edit".equals(startAction)) {
                Intent editIntent = new Intent();
                editIntent.setAction("action.com.selrorix.flasheditactivity.OPEN");
                editIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                editIntent.putExtra("uikey", "n_swf_mainview");
                editIntent.putExtra("args",
                        "{view=wallpaperlist;data=personnal;}");
                editIntent.putExtra("data", "wallpaper");
                editIntent.putExtra("paper_id", paperid);
                editIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                editIntent.setPackage(AppContext.getStatusProvider()
                        .getPackageName());
                ShortcutSender.startActivity(editIntent);
            } else if (!isShowLiveWallpaper) {
                releaseWallpaper();
            }
        } catch (Exception e) {
            hostService.stopSelf();
            log.error(LogOwner.liujianghui, "SetWallpaperService:", e);
        }
        scheduleStop();
    }

    private WallpaperAssistant createAssistant(Intent intent) {
        return AssistantFactory.create(true);
    }

    /**
     * Marks the lock module as off and absent before finishing it; the system keyguard is restored
     * only when no cover app exists.
     */
    private void handleStopLockscreen() {
        log.info("handleStopLockscreenCommand start");
        AppContext.getLockScreenProvider().refreshModuleStatus(false);
        AppContext.getProviderOrEmpty(ModuleName.lockscreen.name()).refreshModuleExists(false);
        AppContext.getLockScreenProvider().finishModule();
        if (!AppContext.getLockScreenProvider().hasCoverApp()) {
            AppContext.getSystemKeyguard().restore();
        }
        scheduleStop();
    }

    /**
     * Sets existence and then status to true before starting the module; callers such as
     * applyFromAliyun also restart the stop countdown through this method.
     */
    private void handleStartLockscreen() {
        log.info("handleStartLockscreenCommand start");
        AppContext.getProviderOrEmpty(ModuleName.lockscreen.name()).refreshModuleExists(true);
        AppContext.getLockScreenProvider().refreshModuleStatus(true);
        AppContext.getLockScreenProvider().startModule();
        scheduleStop();
    }

    private void cancelScheduledStop() {

        if (this.timer != null)
            this.timer.cancel();

    }

    // Stops the service 10 seconds after the last command.
    private void scheduleStop() {
        // Cancelling first means each call restarts the full countdown instead of adding a second
        // timer.
        cancelScheduledStop();
        this.timer = new TaskTimer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Null until the first onStart.
                if (hostService != null) {
                    hostService.stopSelf();
                }
            }
        }, 10000L);
    }

    private void clearPending() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY asks Android not to restart the service after it is killed unless new
        // start intents are pending.
        onStart(intent, getService());
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onStart(Intent intent, Service service) {
        this.hostService = service;
        // A new start cancels any pending stop; the branches below schedule a fresh one, either
        // directly or when their handler runs.
        cancelScheduledStop();
        if (intent != null) {
            // Starts from the lock screen only restart the stop countdown.
            if (intent.getBooleanExtra("selrorix_is_from_lock", false)) {

                log.debug("start Service from lock");
                scheduleStop();

            } else {
                log.debug("action:{}", intent.getAction());
                // Lock screen start and stop run synchronously on the calling thread; every other
                // action is queued.
                if ("action.com.selrorix.lockscreen.STOP_LOCKSCREEN_FROM_OTHER".equals(intent.getAction())) {
                    handleStopLockscreen();
                } else if ("action.com.selrorix.lockscreen.START_LOCKSCREEN_FROM_OTHER".equals(intent.getAction())) {
                    handleStartLockscreen();
                } else {
                    // The background thread is created once and then reused.
                    if (handler == null) {
                        HandlerThread thread = new HandlerThread("SetWallpaperHandler");
                        thread.start();
                        handler = new Handler(thread.getLooper());
                    }
                    Runnable command = new Runnable() {
                        @Override
                        public void run() {
                            log.info("SetWallpaperService onStartCommand()");
                            String action = intent.getAction();
                            log.info("SetWallpaperService onStartCommand() action={}",
                                    action);
                            // Delete takes priority; any other intent with a non-empty partner
                            // extra is a zip apply, and the rest are start commands.
                            if ("action.com.selrorix.wallpaper.DELETE_WALLPAPER_FROM_OTHER".equals(action)) {
                                handleDelete(intent);
                                return;
                            }

                            if (!TextUtils.isEmpty(intent
                                    .getStringExtra("partner"))) {
                                handleZip(intent);
                            } else {
                                handleStart(intent);
                            }

                        }
                    };
                    // Only the latest queued command is kept.
                    if (pendingCommand != null) {
                        // removeCallbacks drops the earlier command only if it has not started
                        // running.
                        handler.removeCallbacks(pendingCommand);
                    }

                    handler.post(command);
                    pendingCommand = command;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // quitSafely lets messages that are already due finish and drops later ones.
            handler.getLooper().quitSafely();
        }
    }

    protected void releaseWallpaper() {
        this.wallpaperLoader.release();

    }

}
