/*
 * Keeps one current render engine and its card, passes Android surface, touch and pause/resume
 * calls to that engine, and turns settings such as volume, colour, translucency and sound into
 * named engine_function action maps. Wallpaper switches load a card through the plugin manager,
 * create its engine, install it with setRenderEngine and then send it one global action map. When
 * this process has no engine, engine calls and wallpaper changes are sent to the other processes
 * with sendSyncModule, and receiveSyncModule applies them locally. Events coming from the engine
 * go to per-EventType handler sets and a single listener per event. The fields renderEngine,
 * currentCard, showId, surfaceHolder, translucent and soundEnabled are shared by all of these
 * paths.
 */
package app.wallpaper;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.selrorix.plugin.card.impl.ICard;
import com.selrorix.plugin.card.impl.IEngine;
import com.selrorix.plugin.card.impl.IEvent;
import com.selrorix.plugin.card.impl.IEventCallback;
import com.selrorix.plugin.card.impl.action.ActionCreator;
import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionMap;
import com.selrorix.plugin.module.tools.ShellProduct;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @description: render engine es当前显示管理模块
 */
public class WallpaperRenderer extends ModuleBase implements RenderHost {
    /*
     * 信息
     */
    Logger logger = LoggerFactory.getLogger(WallpaperRenderer.class);
    /*
     * 渲染引擎主模块
     */
    private IEngine renderEngine;
    /*
     * 显示界面
     */
    private SurfaceHolder surfaceHolder;
    /*
     * 图层管理
     */
    private ICard currentCard;
    /*
     * 显示ID
     */
    private String showId;
    /*
     * 按事件注册的处理器
     */
    private final Map listenersByEvent = new ConcurrentHashMap();
    /**
     * Maps an EventType to a Set of ActionMapConsumer objects. handleEvent calls every member of
     * the set before it asks the single listener stored in listenersByEvent for the return value.
     */
    private final Map handlersByEvent = new ConcurrentHashMap();

    /**
     * Last value given to setTranslucent. setRenderEngine sends it again to each new engine, so
     * the setting survives an engine swap even when no engine existed at the time it was set.
     */
    private boolean translucent;

    /**
     * Last value given to setSoundEnabled, starting at false. setRenderEngine sends it again only
     * when the lock screen provider reports a cover app.
     */
    private boolean soundEnabled = false;

    /**
     * Sends an engine_function call with the given action name to the engine.
     */
    private IActionMap callEngineByName(String name, IActionMap map) {
        // A null map is replaced by a fresh one, so callers may pass null. Event and action are
        // always overwritten. The result is whatever callEngine returns, which is null when no
        // local engine exists and the call is sent to other processes instead.
        if (map == null) {
            map = ActionCreator.createActionMap();
        }
        map.setEvent(EventType.engine_function.name());
        map.setAction(name);
        logger.info("callEngine Name:{}", name);
        return callEngine(map, false);
    }

    /**
     * Does nothing when the same engine is passed again. The engine already in place gets no call
     * here; it is only replaced.
     */
    private void setRenderEngine(IEngine iEngine) {
        logger.info("setRenderEngine {} {} {}", renderEngine, iEngine, surfaceHolder);
        if (this.renderEngine != iEngine) {
            if (surfaceHolder != null) {
                if (renderEngine != null) {
                    logger.debug("setRenderEngine not disconnectSurface");
                }
                // The new engine is created after the system has already delivered the surface
                // callbacks, so they are sent to it again from the stored holder. The size comes
                // from the holder's current frame, and the format is UNKNOWN because the original
                // format is not stored.
                iEngine.surfaceCreated(surfaceHolder);
                iEngine.surfaceChanged(surfaceHolder, PixelFormat.UNKNOWN, surfaceHolder.getSurfaceFrame().width(),
                        surfaceHolder.getSurfaceFrame().height());
            }
            // The engine must be assigned before setTranslucent runs. setTranslucent goes through
            // callEngine, and with renderEngine still old or null the setting would reach the old
            // engine or be sent to other processes.
            this.renderEngine = iEngine;
            // The boolean result is not used. The call only checks the current show id as a
            // resource path and logs any exception.
            isResourceValid(ConfigManager.getInstance().getCurrentShowId());
            setTranslucent(translucent);

            // With a cover app present, the touch frame is shown and the stored sound state is
            // sent again. Without one, the new engine keeps its own sound default.
            if(AppContext.getLockScreenProvider().hasCoverApp()) {
                AppContext.getLockScreenProvider().getTouchFrame().setVisible(true);
                setSoundEnabled(soundEnabled);
            }
        }
    }

    /**
     * change wallpaper sync
     */
    private void changeWallpaperSync(String showId, boolean sync, boolean force, boolean updateLockScreen) {
        logger.info("change wallpaper id:{} attach:{} update:{} preview:{}", showId, sync, force, updateLockScreen);
        // In sync mode the request goes to the sync process as an Intent with the keys id, update
        // and preview, which receiveSyncModule reads back. A process other than the wallpaper
        // process then destroys its card and drops its engine, but records showId so getShowId
        // still reports the requested wallpaper. Nothing is loaded locally.
        if (sync) {
            Intent intent = new Intent();
            intent.putExtra("id", showId);
            intent.putExtra("update", force);
            intent.putExtra("preview", updateLockScreen);
            sendSyncModule(intent, SyncTarget.sync_process, LaunchSource.wallpaper, "changeWallpaper");
            if (!AppContext.getStatusProvider().isWallpaperProcess()) {
                logger.debug("is not wallpaper process");
                if (currentCard != null) {
                    currentCard.onDestory();
                    currentCard = null;
                }
                if (renderEngine != null) {
                    logger.info("release this engine");
                    // After this, callEngine in this process takes the relay branch until a new
                    // engine is installed.
                    renderEngine = null;
                }
                this.showId = showId;
            }
            return;
        } else if (renderEngine == null) {
            force = true;
        }

        // A failed load triggers a wallpaper state refresh, but only on CPUs that CpuUtils reports
        // as compatible.
        if (!changeWallpaperInternal(showId, -1, force, updateLockScreen) && CpuUtils.isCompatible(getContext())) {
            AppContext.getWallpaperState().refresh();
        }
        // When lock screen and wallpaper are not independent, the lock screen process also
        // forwards the change, including a force value that may have been raised above, so the
        // wallpaper process shows the same id.
        if (AppContext.getStatusProvider().isLockscreenProcess() &&
                !FeatureSwitch.lock_screen_and_wallpaper_independent.isEnabled() && CpuUtils.isCompatible(AppContext.getContext())) {
            Intent intent = new Intent();
            intent.putExtra("id", showId);
            intent.putExtra("update", force);
            intent.putExtra("preview", updateLockScreen);
            sendSyncModule(intent, SyncTarget.sync_process, LaunchSource.wallpaper, "changeWallpaper");
        }
    }


    /**
     * copy wallpaper files.
     */
    private void copyWallpaperFiles(WallpaperInfo wallpaperSourceData) {
        String currentType = AppContext.getPluginManager().getCardPackage(wallpaperSourceData.getType());
        // A card package equal to the built-in andro package forces a copy even when the zip
        // already exists, and it always takes the per-file branch below.
        boolean flag = "com.selrorix.plugin.card.andro".equals(currentType);
        // Target is "<id>.zip" inside the current-wallpaper directory; its existence decides
        // whether any copy is needed.
        String toPath = FilePaths.getCurrentWallpaperPath(wallpaperSourceData.getId() + ".zip");
        // copy when the target file is missing or the card is the default andro card.
        if (!FileUtils.exists(toPath) || flag) {
            WallpaperLocalData data = ((WallpaperLocalDao) AppContext.getDatabase().getDbHelper(DatabaseTable.wallpaper))
                    .findLocal(wallpaperSourceData.getId());
            // oldPath is the storage path of the zip recorded in the local database. It is null
            // when there is no record or the record has no zip path.
            String oldPath = data != null && data.getZipFile().getFilePath() != null ? FilePaths.getStoragePath(data.getZipFile().getFilePath()) : null;

            // Zip branch: the whole current-wallpaper directory is deleted first, so only the
            // newly copied zip remains there. An IOException is logged and leaves the directory as
            // far as the copy got.
            if (!flag && FileUtils.exists(oldPath)) {
                try {
                    File rootFile = new File(FilePaths.getCurrentWallpaperPath(""));
                    if (rootFile.exists()) {
                        FileUtils.delete(rootFile);
                    }
                    FileUtils.copyFile(new File(oldPath), new File(toPath));
                } catch (IOException e) {
                    logger.error(LogOwner.liujianghui, e);
                }
            } else {
                logger.debug("CopyCurrentWallpaperTask run start. {}", wallpaperSourceData.getId());

                // Per-file branch: keeps only relative paths whose storage path lies under the
                // external root and exists right now.
                List<MediaResource> list = wallpaperSourceData.getAllFiles();
                List<String> listStream = new ArrayList<String>();
                String filePath = null;
                for (MediaResource resource : list) {
                    filePath = resource.getFilePath();
                    if (filePath != null) {
                        String path = FilePaths.getStoragePath(filePath);
                        // check root path is the cache.
                        if (path.startsWith(FilePaths.getExternalRoot())) {
                            // check file is exis.
                            if (FileUtils.exists(path)) {
                                listStream.add(filePath);
                            }
                        }
                    }
                }
                // The directory is cleared only when at least one file qualifies, so an empty list
                // leaves the previous wallpaper's files in place.
                if (listStream.size() > 0) {
                    File rootFile = new File(FilePaths.getCurrentWallpaperPath(""));
                    if (rootFile.exists()) {
                        FileUtils.delete(rootFile);

                    }
                }
                // Each entry is written to the current-wallpaper directory under the same relative
                // path it had in storage.
                for (String path : listStream) {
                    logger.info("copy file {}", path);
                    File fileSource = new File(FilePaths.getStoragePath(path));
                    if (fileSource.exists()) {
                        try {
                            // copy single file to out directory.
                            FileInputStream inputStream = new FileInputStream(fileSource);
                            FileUtils.writeStream(inputStream, FilePaths.getCurrentWallpaperPath(path));
                        } catch (FileNotFoundException e) {
                            logger.error(LogOwner.liujianghui, "", e);
                        } catch (IOException e) {
                            logger.error(LogOwner.liujianghui, "", e);
                        }
                    } else {
                        // If the source file is gone by copy time and its name is a zip, the
                        // folder whose name is the text before the first dot is copied instead.
                        // Example: "themes/a.zip" becomes the folder "themes/a".
                        if (FilePaths.isZipFile(path)) {
                            String folder = path.substring(0, path.indexOf("."));
                            File fileFolder = new File(FilePaths.getStoragePath(folder));
                            File toFolder = new File(FilePaths.getCurrentWallpaperPath(folder));
                            if (fileFolder.isDirectory()) {
                                try {
                                    FileUtils.copyDirectory(fileFolder, toFolder);
                                } catch (IOException e) {
                                    logger.error(LogOwner.liujianghui, "", e);
                                }
                            }
                        }
                    }

                }
                logger.debug("CopyCurrentWallpaperTask run end. {}", wallpaperSourceData.getId());
            }
        }
    }

    /**
     * Loads the wallpaper with the given id into a new engine; returns false if no engine could be created.
     */
    private synchronized boolean changeWallpaperInternal(String nextId, int mode, boolean force,
                                                         boolean updateLockScreen) {
        // The method is synchronized, so switches from the public methods and from
        // receiveSyncModule run one at a time over renderEngine, currentCard and showId. It starts
        // as true and is set to false only where no card or engine could be created.
        boolean result = true;

        logger.debug("change[begin...] id:{}", nextId);
        TimeTracker.start();

        ItemFilter itemFilter = AppContext.getFlashManager().getFilter(FlashContentType.flash_content);
        if (itemFilter != null) {
            itemFilter.accept(null);
        }

        // Reloads when nothing is shown yet, when the id differs, or when forced. Example: showId
        // "7", nextId "7" and force false skip all loading and return true.
        if ((showId == null) || (!showId.equals(nextId)) || force) {
            WallpaperInfo wallpaperSourceData = WallpaperSourceStore.load(nextId);
            // The id is saved and files are copied only when source data exists and
            // updateLockScreen is false. changeWallpaper passes true, so it skips this step;
            // changeWallpaperSilently, switchWallpaper and relayed requests without a preview flag
            // pass false.
            if (wallpaperSourceData != null && !updateLockScreen) {
                setLockScreenId(nextId);

                logger.info("change time4:{}", TimeTracker.getElapsed());
                if (AppContext.getStatusProvider().isSyncEnabled()) {
                    // copy file.
                    if (AppContext.getStatusProvider().isPreloadEnabled()) {
                        final WallpaperInfo source = wallpaperSourceData;
                        // The copy runs on the task scheduler only when both sync and preload are
                        // enabled. Throwable is caught so a failed copy is only logged.
                        TaskScheduler.getInstance().submit(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    copyWallpaperFiles(source);
                                } catch (Throwable e) {
                                    logger.error(LogOwner.liujianghui, e);
                                }
                            }
                        });
                    }
                }
            }

            // fall back to the default wallpaper when no source data was found.
            if (wallpaperSourceData == null) {


                logger.error(LogOwner.liujianghui, "zhuyi zhuyi sourceData wei kong,zhunbxianshishatan *******==========**********");
                // Falls back to the default wallpaper id. nextId is replaced too, so showId later
                // records the default rather than the missing id.
                wallpaperSourceData = WallpaperSourceStore.load(String.valueOf(AppContext.getStatusProvider().getDefaultWallpaperId()));
                nextId = String.valueOf(AppContext.getStatusProvider().getDefaultWallpaperId());
                logger.error(LogOwner.liujianghui, "zhuyi zhuyi sourceData wei kong,load default id = {}, wallpaperSourceData = {}", nextId, wallpaperSourceData);
            }
            if (wallpaperSourceData != null) {
                logger.info("change time1:{}", TimeTracker.getElapsed());

                String resourceName = wallpaperSourceData.getType();
                // The card package comes from the main plugin's memory path. If that is null, a
                // feature switch chooses between the generic "wallpaper" package and the package
                // for this wallpaper's type. The ext plugin path is passed unchanged to loadCard.
                String lockName = wallpaperSourceData.getMainPlugin().getMemoryPath();
                String ext = wallpaperSourceData.getExtPlugin().getMemoryPath();
                if (lockName == null) {
                    if (FeatureSwitch.engine_default_unlock_prop.isEnabled()) {
                        lockName = AppContext.getPluginManager().getCardPackage("wallpaper");
                    } else {
                        lockName = AppContext.getPluginManager().getCardPackage(resourceName);
                    }
                }
                ICard card = AppContext.getPluginManager().loadCard(lockName, ext);
                logger.info("changeWallpaper id:{} type:{} card:{},preview={}", nextId, resourceName, card, updateLockScreen);
                if (card != null) {

                    // A negative mode leaves the display mode alone. Every call in this class
                    // passes -1.
                    if (mode >= 0) {
                        AppContext.getRenderHost().setDisplayMode(mode);
                    }
                    logger.info("change time2:{}", TimeTracker.getElapsed());

                    logger.info("change time6:{}", TimeTracker.getElapsed());
                    IEngine engine = card.onCreateEngine();
                    if (engine != null) {

                        // The engine is installed first, so it has the surface and translucent
                        // setting before it receives data. showId changes only after loadData has
                        // been called, so a failed path keeps the old id.
                        setRenderEngine(engine);
                        currentCard = card;
                        // 设置锁屏全局变量
                        IAction[] actions = new IAction[1];
                        // The engine receives exactly one action: the global map built for this
                        // id.
                        actions[0] = createGlobalAction(nextId);
                        {
                            logger.debug("change[end2]");
                            engine.loadData(actions);
                        }
                        this.showId = nextId;
                    } else {
                        logger.debug("change[end3]");
                        result = false;
                    }
                } else {
                    logger.debug("change[end4]");
                    result = false;
                }
            } else {
                logger.error(LogOwner.liujianghui, "zhuyi zhuyi sourceData is null FOREVER!!!!!!");
                // Last resort when even the default wallpaper has no source data. The andro card
                // is loaded with no ext path and its engine gets null data instead of a global
                // map.
                ICard card = AppContext.getPluginManager().loadCard("com.selrorix.plugin.card.andro", null);
                if (card != null) {
                    IEngine engine = card.onCreateEngine();
                    logger.info("default card:{} engine:{}", card, engine);
                    if (engine != null) {
                        setRenderEngine(engine);
                        currentCard = card;
                        logger.debug("change[end5]");
                        engine.loadData(null);
                        this.showId = nextId;
                    } else {
                        logger.debug("change[end6]");
                        result = false;
                    }

                } else {
                    logger.debug("change[end7]");
                    result = false;
                }
            }
        } else {
            logger.debug("change[end1] showID:{} {}", this.showId, nextId);
        }

        return result;
    }

    /**
     * Builds the global map sent to a newly loaded engine: process state, feature switches, data
     * root, resource path and, optionally, screenshot settings.
     */
    private IActionMap createGlobalAction(String showID) {
        IActionMap map = ActionCreator.createActionMap();

        String process_state = "invalid";
        String lock_screen = "in";

        // Process kind decides two values. A lock screen process gives "lock_screen" and "in". A
        // wallpaper process gives "wallpaper" or "both", depending on the independence switch,
        // with "out". Any other process keeps "invalid" and "in".
        if (AppContext.getStatusProvider().isLockscreenProcess()) {
            process_state = "lock_screen";
            lock_screen = "in";
        } else if (AppContext.getStatusProvider().isWallpaperProcess()) {
            if (FeatureSwitch.lock_screen_and_wallpaper_independent.isEnabled()) {
                process_state = "wallpaper";
                lock_screen = "out";
            } else {
                process_state = "both";
                lock_screen = "out";
            }
        }

        map.put("process_state", ActionCreator.createStringAction(process_state));
        map.put("lock_screen", ActionCreator.createStringAction(lock_screen));

        IActionMap function_switch = ActionCreator.createActionMap();
        function_switch.put("debug_mode", ActionCreator.createBooleanAction(FeatureSwitch.render_show_status.isEnabled()));
        function_switch.put("engine_fast", ActionCreator.createBooleanAction(FeatureSwitch.engin_fast.isEnabled()));

        map.put("function_switch", function_switch);

        map.put("root_path", ActionCreator.createStringAction(FilePaths.getAppDataDir()));

        // Resource path lookup order: "<id>_<languageCountry>" then "<id>_en_US" under
        // "wallpaper", then "wallpaper_item" keyed by the bare id. Example for id 42 and language
        // "zh_CN": "42_zh_CN", else "42_en_US", else item "42". The first two are kept only if
        // non-null and valid; the last is kept as it comes.
        String protacolPath = AppContext.getResourceIndex().lookup("wallpaper", showID + "_" + AppContext.getStatusProvider().getLanguageCountry());
        if ((protacolPath == null) || !isResourceValid(protacolPath)) {
            protacolPath = AppContext.getResourceIndex().lookup("wallpaper", showID + "_en_US");
            if ((protacolPath == null) || !isResourceValid(protacolPath)) {
                protacolPath = AppContext.getResourceIndex().lookup("wallpaper_item", showID);
            }
        }

        int defaultId = AppContext.getStatusProvider().getDefaultWallpaperId();
        // The default id is compared as a string, for example 1 becomes "1". Only other ids have
        // their path turned into a full storage path, and only when that file exists; the default
        // keeps the looked-up path.
        if (!("" + defaultId).equals(showID)) {
            if (protacolPath != null && FileUtils.exists(FilePaths.getStoragePath(protacolPath))) {
                protacolPath = FilePaths.getStoragePath(protacolPath);
            }
        }

        logger.debug("createGlobalAction showID={}, defaultId={}, protacolPath={}", showID, defaultId, protacolPath);

        map.put("res_path", ActionCreator.createStringAction(protacolPath));

        // Screenshot keys are added only with the engin_fast switch, and the path depends on the
        // show id.
        if (FeatureSwitch.engin_fast.isEnabled()) {
            map.put("enable_show_screenshot", ActionCreator.createBooleanAction(true));
            map.put("screenshot_path", ActionCreator.createStringAction(FilePaths.getScreenShotPath(showID)));
        }

        return map;
    }

    /**
     * Returns false both when the resource is absent and when the check throws; the exception is
     * only logged.
     */
    private boolean isResourceValid(String path) {
        boolean result = false;
        try {
            result = ResourceLoader.assetOrFileExists(path);
        } catch (Exception e) {
            logger.error(LogOwner.liujianghui, e);
        }
        return result;
    }

    private void setLockScreenId(String nextId) {
        SimpleKeyPrefs simpleKeyPrefs = new SimpleKeyPrefs();
        // Exactly one preference is written: the current lock screen when lock screen settings are
        // enabled, otherwise the current wallpaper.
        if (LockScreenSettings.isEnabled()) {
            logger.info("set lockscreen id:{}", nextId);
            simpleKeyPrefs.setCurrentLockscreen(nextId);
        } else {
            simpleKeyPrefs.setCurrentWallpaper(nextId);
        }
    }

    @Override
    public IEngine getRenderEngine() {
        return renderEngine;
    }

    @Override
    public IAction handleEvent(IActionMap map) {
        logger.debug("[" + map.getEvent() + "] [" + map.getAction() + "] [call java]");
        // Event names that map to EventType.empty are treated as script events. They go to the
        // plugin event of that name, and any IActionMap the plugin returns through the callback is
        // sent back to the engine. This branch always returns null.
        EventType event = EventType.fromName(map.getEvent());

        if (event == EventType.empty) {
            IEvent scriptEvent = AppContext.getPluginManager().getEvent(map.getEvent());
            if (scriptEvent != null)
                scriptEvent.callPlugin(map, new IEventCallback() {

                    @Override
                    public void pluginCall(IAction out) {

                        if (out instanceof IActionMap) {
                            sendToEngine((IActionMap) out);
                        }
                    }
                });
        } else {
            // Each handler runs inside its own try, so one failing handler is logged and the rest
            // still run.
            Set eventHandles = (Set) handlersByEvent.get(event);
            if (eventHandles != null) {
                Iterator iterator = eventHandles.iterator();
                while (iterator.hasNext()) {
                    try {
                        final ActionMapConsumer handler = (ActionMapConsumer) iterator.next();
                        handler.applyActions(map);
                        logger.info("notify java event:{} handler:{}", event, handler);
                    } catch (Exception e) {
                        logger.error(LogOwner.songwenjun, e);
                    }
                }
            }

            // The single listener for the event produces the return value. With no listener the
            // result is null and an error is logged.
            final ActionProvider listener = (ActionProvider) listenersByEvent.get(event);
            if (listener != null) {
                return listener.createAction(map);
            }
            else {
                logger.error(LogOwner.songwenjun, "CrossHandler not contains event:{}", event);
            }
        }
        return null;
    }

    @Override
    public IActionMap pushCallEngine(String showId, String delyTime) {
        // delyTime must be null or a decimal integer string. It is parsed before the try, so a
        // non-numeric value throws NumberFormatException to the caller, while null means a delay
        // of 0.
        int iDelayTime = 0;

        if (delyTime != null) {
            iDelayTime = Integer.valueOf(delyTime);
        }
        logger.debug("pushCallEngine id={}, delyTime={}, iDelayTime={}", showId, delyTime, iDelayTime);
        IActionMap out = ActionCreator.createActionMap();

        try {
            out.put("event", ActionCreator.createStringAction("push"));
            out.put("action", ActionCreator.createStringAction("push_add"));
            out.put("delay", ActionCreator.createIntegerAction(iDelayTime));

            // The looked-up path is appended directly to the app data directory string.
            String path = AppContext.getResourceIndex().lookup("content", FlashContentType.flash_content.name() + "_" + showId);
            out.put("res_path", ActionCreator.createStringAction(FilePaths.getAppDataDir() + path));

            // The push map goes to the engine through the render host callback in a two-element
            // array whose second element is null. The repository records the push only after that
            // call returns.
            AppContext.getRenderHost().callback(new IAction[]{out, null});

            AppContext.getFlashManager().getRepository(FlashContentType.flash_content).push(showId);

            // result is true only if the lookup, callback and repository push all complete. Any
            // exception in them gives false instead.
            out.put("result", ActionCreator.createBooleanAction(true));
        } catch (Exception e) {
            logger.error(LogOwner.liujianghui, e);
            out.put("result", ActionCreator.createBooleanAction(false));
        }
        return out;
    }

    @Override
    public void setVolume(double v) {
        IActionMap map = ActionCreator.createActionMap();
        map.put("volume", ActionCreator.createDoubleAction(v));
        // Like every setter here, this goes through callEngineByName, so it reaches the local
        // engine or is sent to the other processes.
        callEngineByName("engine_event_set_lockscreen_volume", map);
    }

    @Override
    public void setBackgroundColor(float r, float g, float b, float a) {
        IActionMap map = ActionCreator.createActionMap();
        map.put("r", ActionCreator.createDoubleAction(r));
        map.put("g", ActionCreator.createDoubleAction(g));
        map.put("b", ActionCreator.createDoubleAction(b));
        map.put("a", ActionCreator.createDoubleAction(a));
        callEngineByName("engine_event_set_background_color", map);
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset,
                                 int yPixelOffset) {
        IActionMap map = ActionCreator.createActionMap();
        map.put("xOffset", ActionCreator.createDoubleAction(xOffset));
        map.put("yOffset", ActionCreator.createDoubleAction(yOffset));
        map.put("xOffsetStep", ActionCreator.createDoubleAction(xOffsetStep));
        map.put("yOffsetStep", ActionCreator.createDoubleAction(yOffsetStep));
        map.put("xPixelOffset", ActionCreator.createIntegerAction(xPixelOffset));
        map.put("yPixelOffset", ActionCreator.createIntegerAction(yPixelOffset));
        callEngineByName("engine_event_on_offsets_changed", map);
    }

    @Override
    public void setDisplayMode(int mode) {
        IActionMap map = ActionCreator.createActionMap();
        map.put("mode", ActionCreator.createIntegerAction(mode));
        callEngineByName("engine_event_set_display_mode", map);
    }

    @Override
    public void callEngineWith(IActionMap ddaction, boolean block) {
        callEngine(ddaction, block);
    }

    @Override
    public void changeWallpaper(String showId, boolean sync, boolean force) {
        // Passes updateLockScreen as true, so a local load does not save the id or copy files.
        // changeWallpaperSilently differs only by passing false.
        changeWallpaperSync(showId, sync, force, true);
    }

    @Override
    public void applyWallpaperRequest(ActionMapProvider provider) {
        callEngineWith(provider.getActionMap(), false);
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        IActionMap map = ActionCreator.createActionMap();
        map.put("enabled", ActionCreator.createBooleanAction(enabled));
        callEngineByName("engine_event_set_touch_enable", map);
    }

    @Override
    public boolean switchWallpaper(String id) {
        // Loads in this process only, with no relay and no forced reload; returns false when no
        // card or engine could be created.
        return changeWallpaperInternal(id, -1, false, false);
    }

    @Override
    public boolean captureScreen(String path, String type, int quality, int prefixSize) {
        // The engine receives quality under the key "width" and prefixSize under "height". The
        // method returns true whatever the engine does, including when the call is only relayed.
        IActionMap map = ActionCreator.createActionMap();
        map.put("path", ActionCreator.createStringAction(path));
        map.put("type", ActionCreator.createStringAction(type));
        map.put("width", ActionCreator.createIntegerAction(quality));
        map.put("height", ActionCreator.createIntegerAction(prefixSize));
        callEngineByName("engine_event_capture_screen", map);
        return true;
    }

    @Override
    public boolean registerListener(ActionProvider listener) {
        // A CardArrayHolder is stored under each EventType it lists, replacing any earlier
        // listener, and returns true even for an empty array; a null array returns false. Any
        // other listener is stored under its single getCardData key only if that key is free, so
        // the first registration wins. A null listener throws a RuntimeException.
        boolean result = false;
        if (listener != null) {
            if (listener instanceof CardArrayHolder) {
                EventType[] events = ((CardArrayHolder) listener).getCards();
                if (events != null) {
                    for (EventType event : events) {
                        listenersByEvent.put(event, listener);
                    }
                    result = true;
                } else {
                    result = false;
                }
            } else {
                if (!listenersByEvent.containsKey(listener.getCardData())) {
                    listenersByEvent.put(listener.getCardData(), listener);
                    logger.info("[register {} listener {}]", listener.getCardData().name(), listener.getClass());
                    result = true;
                } else {
                    logger.info("[contains {} listener {}]", listener.getCardData().name(), listener.getClass());
                    result = false;
                }
            }
        } else {
            throw new RuntimeException("bad");
        }
        return result;
    }

    @Override
    public String getShowId() {
        return showId;
    }

    @Override
    public void sendToEngine(IActionMap actionMap) {
        callEngineWith(actionMap, false);
    }

    @Override
    public void changeWallpaperSilently(String showId, boolean sync, boolean force) {
        changeWallpaperSync(showId, sync, force, false);
    }

    @Override
    public void setSoundEnabled(boolean enabled) {
        IActionMap map = ActionCreator.createActionMap();
        map.put("enabled", ActionCreator.createBooleanAction(enabled));
        callEngineByName("engine_event_enable_sound", map);
        // The flag is stored after the call, so setRenderEngine can send it again to a later
        // engine.
        soundEnabled = enabled;
    }

    @Override
    public void setMemorySavingMode(boolean enabled) {
        IActionMap map = ActionCreator.createActionMap();
        map.put("enabled", ActionCreator.createBooleanAction(enabled));
        callEngineByName("engine_event_enable_memory_saving_mode", map);
    }

    @Override
    public boolean isLockScreenPreview() {
        // A shell product never counts as preview. With the lock screen disabled, it is a preview
        // unless the preview_tool switch is on. With it enabled, it is a preview only when a show
        // is loaded and differs from the lock id. Example: showId "5" and lock id "3" give true.
        boolean preview = false;

        logger.info("[isLockScreenPreview] lockScreen is enable" + AppContext.getLockScreenProvider().isEnable());
        if (ShellProduct.isShell()) {
            return false;
        }

        if (!AppContext.getLockScreenProvider().isEnable()) {
            if (!FeatureSwitch.preview_tool.isEnabled()) {
                preview = true;
            }
        } else {
            String currentID = LockScreenSettings.getLockId();
            logger.info("[isLockScreenPreview] showID:{} currentID:{}", showId, currentID);
            if ((showId != null) && !showId.equals(currentID)) {
                preview = true;
            }
        }
        return preview;
    }

    @Override
    public IActionMap callEngine(IActionMap actionMap, boolean b) {
        // With a local engine the call is direct and returns its result. Otherwise the map is sent
        // as the "ddaction" extra to both the wallpaper and lockscreen sources, the block flag is
        // dropped, and null is returned.
        IActionMap out = null;
        if (renderEngine != null) {
            out = renderEngine.callEngine(actionMap, b);
        } else {
            Intent intent = new Intent();
            intent.putExtra("ddaction", actionMap);
            sendSyncModule(intent, SyncTarget.sync_process, LaunchSource.wallpaper, "callEngine");
            sendSyncModule(intent, SyncTarget.sync_process, LaunchSource.lockscreen, "callEngine");
        }

        return out;
    }

    @Override
    public void callback(IAction[] outAction) {
        // Without an engine, callback actions are dropped after a warning.
        if (renderEngine != null) {
            renderEngine.callback(outAction);
        } else {
            logger.warn("this.engine = null");
        }
    }

    @Override
    public void clearScreen() {
        logger.debug("clearScreen");
        try {
            // showId is cleared only if loadData does not throw, and clearing it makes the next
            // changeWallpaperInternal reload even the same id. An exception leaves showId
            // unchanged and is logged at info level.
            AppContext.getRenderHost().loadData(new IAction[]{null, null});
            showId = null;
        } catch (Exception e) {
            logger.info("loadData");
        }
    }

    @Override
    public void setTranslucent(boolean translucent) {
        // The flag is stored before sending, so the value is kept even when no engine is present
        // to receive it now.
        this.translucent = translucent;
        logger.info("translucent = {}", translucent);
        IActionMap map = ActionCreator.createActionMap();
        map.put("enabled", ActionCreator.createBooleanAction(translucent));
        callEngineByName("engine_event_set_translucent", map);
    }

    @Override
    public void loadData(IAction[] params) {
        if (renderEngine != null) {
            renderEngine.loadData(params);
        } else {
            logger.warn("this.engine = null");
        }
    }

    @Override
    public ModuleName moduleName() {
        return ModuleName.render_engine;
    }

    /**
     * The engine's Java handlers are registered when the render host starts.
     */
    @Override
    public void onCreate() {
        // Each listener goes through registerListener's rules, so a listener whose event is
        // already taken is not added. Because the first one wins, this order decides which
        // listener owns a shared event.
        super.onCreate();
        registerListener(new KeyEventAction());
        registerListener(new MusicRecorderAction());
        registerListener(new OpenEditTextAction());
        registerListener(new ShareLinkAction());
        registerListener(new PersistAction());
        registerListener(new BatteryChangeAction());
        registerListener(new LockShowAction());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false when there is no engine, so the touch event is not consumed.
        boolean out = false;
        if (renderEngine != null) {
            out = renderEngine.onTouch(v, event);
        } else {
            logger.error(LogOwner.liujianghui, "onTouch this.engine==null");
        }
        return out;
    }

    @Override
    public void pauseModule(SurfaceHolder holder) {
        if (renderEngine != null) {
            renderEngine.pauseModule(holder);
        } else {
            logger.warn("this.engine = null");
        }
    }

    @Override
    public void pauseModule(SurfaceHolder holder, boolean render) {
        if (renderEngine != null) {
            renderEngine.pauseModule(holder, render);
        } else {
            logger.warn("this.engine = null");
        }
    }

    @Override
    public void receiveSyncModule(Intent intent, String tag, String action) {
        // A relayed "changeWallpaper" goes straight to changeWallpaperInternal, so the receiving
        // process does not forward it again. Missing update and preview extras default to false.
        super.receiveSyncModule(intent, tag, action);
        if ("changeWallpaper".equals(action)) {
            String showId = intent.getStringExtra("id");
            boolean force = intent.getBooleanExtra("update", false);
            boolean preview = intent.getBooleanExtra("preview", false);

            changeWallpaperInternal(showId, -1, force, preview);
        } else if ("callEngine".equals(action)) {
            IActionMap actionMap = (IActionMap) intent.getParcelableExtra("ddaction");
            // A relayed engine call is applied only if this process has an engine and is never
            // forwarded again, which stops calls from bouncing between processes. It is always
            // non-blocking, and its result is not used.
            if ((actionMap != null) && (renderEngine != null)) {
                renderEngine.callEngine(actionMap, false);
            }
        }
    }

    @Override
    public void resumeModule(SurfaceHolder holder) {
        if (renderEngine != null) {
            renderEngine.resumeModule(holder);
        } else {
            logger.warn("this.engine = null");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The holder is stored even without an engine, so setRenderEngine can later send the
        // surface calls to a new engine.
        surfaceHolder = holder;

        if (renderEngine != null) {
            renderEngine.surfaceChanged(holder, format, width, height);
        } else {
            logger.warn("this.engine = null");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Stored for the same reason as in surfaceChanged; a later engine is given this holder in
        // setRenderEngine.
        surfaceHolder = holder;
        if (renderEngine != null) {
            renderEngine.surfaceCreated(holder);
        } else {
            logger.warn("this.engine = null");
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (renderEngine != null) {
            renderEngine.surfaceDestroyed(holder);
        } else {
            logger.warn("this.engine = null");
        }
    }
}
