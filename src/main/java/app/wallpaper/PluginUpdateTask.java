/*
 * Finds newer plugin and module files and downloads them as one grouped task. When updates are
 * enabled, run calls runAndWait, which blocks until requestUpdate reports an outcome through
 * UpdateCallback. requestUpdate dispatches a plugin list request, compares the listed versions
 * with the local module version and the loaded card plugins, queues only files that are missing or
 * stale on disk, and downloads only over Wi-Fi. A map from each queued resource to its statistics
 * data is shared by the logging at download start and at download finish. When the download
 * finishes, a module update replaces the wallpaper and kills components, while a plain plugin
 * update has the plugin manager copy and sync APKs.
 */
package app.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.selrorix.plugin.card.impl.action.ActionCreator;
import com.selrorix.plugin.card.impl.action.IActionArray;
import com.selrorix.plugin.card.impl.action.IActionMap;
import com.selrorix.plugin.module.ModuleFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PluginUpdateTask
        extends TriggerAware {

    Logger logger = LoggerFactory.getLogger(PluginUpdateTask.class);

    /**
     * Returns once the request is dispatched and does not call the callback itself. The sink calls
     * it while handling the response, except that a newly started download leaves the call to its
     * own error or finish listener.
     */
    private void requestUpdate(final UpdateCallback callback) {
        ResourceSink sink = new ResourceSink() {
            @Override
            public void onResponse(final AbstractProtocol response) {

                // Any exception while handling the response, including a failed cast of the
                // response or of a registry entry, ends in onFailure, so runAndWait is never left
                // without an outcome from this path.
                try {
                    boolean moduleUpdate = false;
                    // The keys are the resources chosen for download. Each value is the statistics
                    // data logged when the download starts and logged again when it finishes.
                    final Map<MediaResource, StatisticData> map = new HashMap<MediaResource, StatisticData>();
                    final PluginListProtocol res = (PluginListProtocol) response;

                    Map<String, PluginInfo> pluginMap = res.getPlugins();

                    List<MediaResource> list = new ArrayList<MediaResource>();

                    PluginInfo modulePlugin = res.getModulePlugin();
                    logger.info("modulePlugin:{} modulePluginData:{}", ModuleFactory.getModulePlugin(), modulePlugin);
                    // The module file is considered only when the response carries a module plugin
                    // and a module plugin is already present locally.
                    if (modulePlugin != null && ModuleFactory.getModulePlugin() != null) {
                        int localVersion = AppContext.getStatusProvider().getModuleVersion();
                        logger.info("version  v1:{} v2:{}", localVersion, modulePlugin.getVersion());
                        // A newer remote version, such as local 3 against remote "4", queues the
                        // module file unless the file check below finds the file already current.
                        if (localVersion < StringUtils.parseInt(modulePlugin.getVersion(), 0)) {
                            // This event is logged for every newer module version, even when the
                            // file proves current and is not downloaded.
                            StatisticData data = UaStatistics.currentMap().put("id", modulePlugin.getId());
                            UaStatistics.log(StatsEvent.get_plugin_update, data);
                            MediaResource mediaResource = modulePlugin.getFile();
                            // checkFileExist is true only for an existing file with a matching
                            // hash, so only missing or stale files are queued.
                            if (!checkFileExist(mediaResource)) {
                                list.add(mediaResource);
                                StatisticData statisticData = UaStatistics.currentMap();
                                statisticData.put("id", modulePlugin.getId());
                                logger.debug("[uatracker put:{},{},{}]", modulePlugin.getName(), modulePlugin.getId(), mediaResource);
                                map.put(mediaResource, statisticData);
                                String path = mediaResource.getFilePath();
                                // moduleUpdate can become true only when the module file is
                                // actually queued. A flag of "1" sends the finished download down
                                // the wallpaper-and-kill path instead of the plain plugin path.
                                moduleUpdate = "1".equals(modulePlugin.getModuleFlag());
                                logger.info("create task end plugin:{} version:{} path:{}, module_update={}", modulePlugin.getName(), modulePlugin.getVersion(),
                                        path, moduleUpdate);
                            }
                        }
                    }

                    EventData eventData = AppContext.getPluginManager().getCardPlugins();
                    // If the plugin manager returns no registry, plugins are skipped and only the
                    // module file can be queued.
                    if (eventData != null) {
                        for (PluginInfo p : pluginMap.values()) {
                            logger.info("create task start plugin:{} version:{}", p.getName(), p.getVersion());
                            // Registry entries must be LoadedPlugin; any other type throws and ends
                            // in onFailure.
                            LoadedPlugin plugin = (LoadedPlugin) eventData.get(p.getName());
                            // A plugin is queued when it is not loaded at all or when its loaded
                            // version is lower than the listed version.
                            if (plugin == null || plugin.getVersion() < StringUtils.parseInt(p.getVersion(), 0)) {
                                MediaResource mediaResource = p.getFile();
                                if (!checkFileExist(mediaResource)) {
                                    list.add(mediaResource);
                                    StatisticData data = UaStatistics.currentMap();
                                    data.put("id", p.getId());
                                    logger.debug("[uatracker put:{},{},{}]", p.getName(), p.getId(), mediaResource);
                                    map.put(mediaResource, data);
                                    String path = mediaResource.getFilePath();
                                    logger.info("create task end plugin:{} version:{} path:{}", p.getName(), p.getVersion(), path);
                                }

                            }
                        }
                    }


                    // An empty list means every chosen file is already current, and that counts as
                    // success without checking the network.
                    if (list.size() > 0) {
                        NetworkType networkType = AppContext.getStatusProvider().getNetworkType();
                        // On any network type other than Wi-Fi the update fails at once and no
                        // download is started.
                        if (networkType != NetworkType.WIFI) {
                            logger.info("no wifi, no download.");
                            callback.onFailure();
                        } else {
                            // At most one group task is created under the "plugin_update" key. If
                            // one already exists, it is restarted and success is reported
                            // immediately, without attaching a listener or waiting for it.
                            DownloadTaskController existingTask = AppContext.getDownloadManager().findTaskByKey("plugin_update");
                            if (existingTask == null) {
                                // The switch is read when the task is created, and the finish
                                // handler uses that captured value.
                                boolean run_in_jar = FeatureSwitch.run_in_jar.isEnabled();
                                ManagedDownloadTask task = AppContext.getDownloadManager().addTaskGroup("plugin_update", list, DownloadType.apk);
                                task.setAutoResume(false);
                                task.setTag(new TaskTag("module", null, null));
                                // moduleUpdate is assigned more than once above, so it is copied
                                // into a final local that the anonymous listener can capture.
                                final boolean finalModuleUpdate = moduleUpdate;
                                // The listener is attached and the task is configured before start
                                // is called, so the listener is in place when the download begins.
                                task.accept(new DownloadListener() {
                                    @Override
                                    public boolean onError(DownloadTaskController dtc, RangeInfo rangeInfo) {
                                        callback.onFailure();
                                        return false;
                                    }

                                    @Override
                                    public boolean onFinish(DownloadTaskController dtc) {
                                        logger.info("download finish kill:{}", finalModuleUpdate);
                                        // Logs the finish event once per queued resource, using
                                        // the same data object that was logged at start.
                                        Set<MediaResource> mediaResourceSet = map.keySet();
                                        for (MediaResource file : mediaResourceSet) {
                                            logger.error(LogOwner.nibaogang, "[onFinish contains Filedata:{}] [uatracker log]", file);
                                            StatisticData statisticData = map.get(file);
                                            UaStatistics.log(StatsEvent.offline_plugin_download_end, statisticData);
                                        }

                                        // Only when the run-in-jar switch was on are the
                                        // downloaded files also copied into the user directory and
                                        // announced through a sync message.
                                        if (run_in_jar) {
                                            copyPluginFiles(list);
                                        }
                                        if (finalModuleUpdate) {
                                            logger.error(LogOwner.nibaogang, "*****zhuyi***** module update");
                                            SelrorixPluginPrefs.create().removeAndCommit("com.selrorix.plugin.module");
                                            // The wallpaper bitmap is replaced only when CpuUtils
                                            // accepts the device.
                                            if (CpuUtils.isSupported(AppContext.getContext())) {
                                                try {
                                                    logger.error(LogOwner.nibaogang, "*****zhuyi***** change wallpaper");
                                                    // The preview image is used when it is set and
                                                    // exists as an asset or file, and the background
                                                    // image otherwise. Without stored wallpaper info the
                                                    // path stays empty. Any failure while loading,
                                                    // decoding or setting the bitmap is caught and
                                                    // logged, and the kills below still run.
                                                    WallpaperInfo wi = WallpaperSourceStore.load(LockScreenSettings.getLockId());
                                                    String path = "";
                                                    if (wi != null) {
                                                        if (wi.getPreviewImage() != null && ResourceLoader.assetOrFileExists(wi.getPreviewImage().getFilePath())) {
                                                            path = wi.getPreviewImage().getFilePath();
                                                        } else {
                                                            path = wi.getBackgroundImage().getFilePath();
                                                        }
                                                    }
                                                    logger.error(LogOwner.nibaogang, "*****zhuyi***** change wallpaper start={}", path);
                                                    Bitmap bitmap = BitmapUtils.decode(ResourceLoader.openInputStream(path), null);
                                                    WallpaperManager.getInstance(AppContext.getContext()).setBitmap(bitmap);

                                                    logger.error(LogOwner.nibaogang, "*****zhuyi***** change wallpaper end= {}", bitmap);
                                                } catch (Exception e) {
                                                    logger.error(LogOwner.nibaogang, e);
                                                }

                                            }

                                            AppContext.getSuicideManager().killWallpaper();
                                            AppContext.getSuicideManager().killLockscreen();
                                            // After 2000 ms the card plugins are released and then
                                            // a force kill is requested, in that order within the
                                            // same runnable.
                                            TaskScheduler.getInstance().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AppContext.getPluginManager().releaseCard();
                                                    logger.error(LogOwner.nibaogang, "*****zhuyi***** zhunbei chongqi");
                                                    AppContext.getSuicideManager().forceKill(LogOwner.caoyundeng);

                                                }
                                            }, 2000);
                                        } else {
                                            // A plain plugin update skips the wallpaper change and
                                            // the kills; the plugin manager copies the APKs and is
                                            // sent a sync request.
                                            logger.error(LogOwner.nibaogang, "*****zhuyi***** plugin update");
                                            AppContext.getPluginManager().copyApks();
                                            AppContext.getPluginManager().sendSyncModule(new Intent(), SyncTarget.sync_process, "findUnInstallApk");
                                        }
                                        // Success is reported right after the delayed kill is
                                        // scheduled, so the waiting thread is released before that
                                        // kill runs.
                                        callback.onSuccess();
                                        return false;
                                    }
                                });
                                task.setPriority(DownloadPriority.middle);
                                task.setType(DownloadType.apk);
                                task.setFlag(1);
                                task.setDialogFlag(0);
                                task.start();
                                // The start event is logged after start for each queued resource,
                                // and the same data objects are logged again on finish.
                                Set<MediaResource> mediaResourceSet = map.keySet();
                                for (MediaResource file : mediaResourceSet) {
                                    logger.error(LogOwner.nibaogang, "[Filedata:{}] [uatracker log]", file);
                                    StatisticData statisticData = map.get(file);
                                    UaStatistics.log(StatsEvent.offline_plugin_download, statisticData);
                                }

                                logger.info("download update apk");
                            } else {
                                logger.warn("already has task :{}", existingTask);
                                existingTask.start();
                                callback.onSuccess();
                            }
                        }
                    } else {
                        callback.onSuccess();
                    }
                } catch (Exception e) {
                    logger.debug("", e);
                    callback.onFailure();
                }
            }

            // Copies each downloaded file from its storage path into the user directory and
            // collects its relative path. A failed copy, including a path that resolves outside
            // the user directory, is logged and the loop continues with the other files. Any such
            // failure suppresses the sync message, so a partial copy is never announced.
            private void copyPluginFiles(List<MediaResource> list) {
                IActionArray pluginArray = ActionCreator.createActionArray();
                boolean copyFinished = true;
                for (MediaResource mediaResource : list) {
                    try {
                        FileUtils.copy(new File(FilePaths.getStoragePath(mediaResource.getFilePath())), resolveUserDirFile(mediaResource.getFilePath()));
                        // A path is added to the array only after its copy has succeeded.
                        pluginArray.add(ActionCreator.createStringAction(mediaResource.getFilePath()));
                    } catch (IOException e) {
                        logger.error(LogOwner.nibaogang, "e = {}", e);
                        copyFinished = false;
                    }
                }
                logger.info("copyFinished = {}", copyFinished);
                if (copyFinished) {
                    IActionMap actionMap = ActionCreator.createActionMap();
                    actionMap.put("plugin_copied_finished", ActionCreator.createBooleanAction(true));
                    actionMap.put("plugin_array", pluginArray);
                    Intent intent = new Intent();
                    intent.putExtra("plugin_copied_finished_process_sync_actionmap", actionMap);
                    // The action map carries a completion flag and the array of copied relative
                    // paths.
                    AppContext.getPluginManager().sendSyncModule(intent, SyncTarget.sync_process, LaunchSource.wallpaper, "plugin_copied_finished");
                }
            }

            // A failed request is reported as a failure, which also releases the thread waiting in
            // runAndWait.
            @Override
            public void onError(KeyValueStore keyValueStore) {
                callback.onFailure();
            }
        };

        final PluginListProtocol newRequest = new PluginListProtocol();
        newRequest.setVersion(AppContext.getVersion() + "");
        AppContext.getProtocolClient().dispatch(newRequest, sink);
    }

    /**
     * Joins the user directory and the relative path by plain concatenation, then compares
     * canonical paths, so ".." segments and symbolic links are resolved before the check. A
     * separator is appended to the base first so that a sibling does not pass. For example, base
     * "/data/u" gives the prefix "/data/u/", which rejects "/data/user2/x". A path that resolves
     * outside throws IOException, and copyPluginFiles catches it per file.
     */
    private File resolveUserDirFile(String relativePath) throws IOException {
        String base = FilePaths.getUserDir();
        File target = new File(base + relativePath);
        String basePath = new File(base).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.startsWith(prefix)) {
            throw new IOException("path outside user dir: " + relativePath);
        }
        return target;
    }

    /**
     * Returns true only when the file exists at its storage path and its hash is non-empty and
     * equal to the resource's hash. A missing file, an empty hash or a mismatch returns false,
     * which marks the file for download.
     */
    private boolean checkFileExist(MediaResource mr) {
        boolean fileCurrent = true;
        String filePath = FilePaths.getStoragePath(mr.getFilePath());
        File file = new File(filePath);
        if (file.exists()) {
            logger.debug("[checkFileExist()] [file exist,path:{}]", filePath);
            String fileHash = FileUtils.getFileHash(filePath);
            if (StringUtils.isEmpty(fileHash) || !fileHash.equals(mr.getFileHash())) {
                logger.debug("[checkFileExist()] [file hash not equals,fileHash:{},fileDataHash:{}]", fileHash, mr.getFileHash());
                fileCurrent = false;
            } else {
                logger.debug("[checkFileExist()] [file hash equals,fileHash:{},fileDataHash:{}]", fileHash, mr.getFileHash());
            }
        } else {
            logger.debug("[checkFileExist()] [file not exist,path:{}]", filePath);
            fileCurrent = false;
        }
        return fileCurrent;
    }

    /**
     * Blocks the calling thread until requestUpdate's callback fires. The bundle's "result" entry
     * is a completion flag, not the outcome, because onSuccess and onFailure both set it to true.
     * Checking the flag in a loop under the lock covers a callback that fires before wait is
     * reached, as well as spurious wakeups.
     */
    private void runAndWait() {
        final Object lock = new Object();
        final Bundle r = new Bundle();
        r.putBoolean("result", false);
        requestUpdate(new UpdateCallback() {
            @Override
            public void onSuccess() {
                synchronized (lock) {
                    r.putBoolean("result", true);
                    lock.notifyAll();
                }
            }

            @Override
            public void onFailure() {
                synchronized (lock) {
                    r.putBoolean("result", true);
                    lock.notifyAll();
                }
            }
        });
        // An interrupt while waiting leaves the loop through this catch, which only logs it.
        try {
            synchronized (lock) {
                while (!r.getBoolean("result")) {
                    lock.wait();
                }
            }
        } catch (Exception e) {
            logger.error(LogOwner.nibaogang, "", e);
        }


    }

    @Override
    public TaskType getInfo() {
        return TaskType.plugin_update;
    }

    @Override
    public void run(Context context) {
        logger.info("run plugin_update");
        // The update runs only when the status provider allows updates or the third-party task
        // service switch is on; otherwise run returns at once.
        if (AppContext.getStatusProvider().isUpdateEnabled() || FeatureSwitch.selrorix_task_service_for_3part.isEnabled()) {
            runAndWait();
        }

    }


}
