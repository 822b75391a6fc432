package app.wallpaper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.fenrovel.component.database.DatabaseProvider;
import com.fenrovel.component.service.TaskServiceProvider;
import com.selrorix.common.lib.intf.provider.ILockScreenProvider;
import com.selrorix.lockscreen.CoverAppProvider;
import com.selrorix.lockscreen.KeyguardProvider;
import com.selrorix.plugin.module.IApplication;
import com.selrorix.plugin.module.ModuleFactory;

import java.util.EnumMap;
import java.util.Map;

/**
 * The one locator of the app: the application context and the module registry, one module object
 * per ModuleName, and the accessors that hand out each module.
 */
public class AppContext {
    private static Application application;
    private static final Map<ModuleName, PluginModule> modules = new EnumMap<>(ModuleName.class);

    /**
     * Sets up the locator for the application; its modules are created by init().
     */
    public static synchronized void init(Application app) {
        application = app;
        modules.clear();
        resetHelpers();
    }

    /**
     * Creates the module of each name once; later calls do nothing.
     */
    public static synchronized void init() {
        if (!modules.isEmpty()) {
            return;
        }
        for (ModuleName name : ModuleName.values()) {
            modules.put(name, createModule(name));
        }
    }

    private static PluginModule createModule(ModuleName name) {
        switch (name) {
            case status:
                return new ApplicationStatus((IApplication) application);
            case database:
                return new DatabaseProvider();
            case ua_agent:
                return new UserActionUploader();
            case suicide_manager:
                return new SuicideManager();
            case server:
                return new ProtocolClient();
            case plugin:
                return new PluginManager();
            case render_engine:
                return new WallpaperRenderer();
            case wallpaper:
                return new LiveWallpaperService();
            case push:
                return new FlashManager();
            case music_hunter:
                return new MediaController();
            case task_service:
                return new TaskServiceProvider();
            case new_download:
                return new DownloadManager();
            case notification:
                return new NotificationProvider();
            case alert:
                return new DialogProvider();
            case lockscreen:
                return hasCoverApp() ? new CoverAppProvider() : new KeyguardProvider();
            default:
                return new EmptyModule(name);
        }
    }

    /**
     * A cover app build holds the cover app's lock activity (the one CoverAppProvider opens) in
     * this package.
     */
    private static boolean hasCoverApp() {
        Intent intent = new Intent().setClassName(application, "com.selrorix.coverapp.CoverAppActivity");
        return application.getPackageManager().resolveActivity(intent, 0) != null;
    }

    public static Context getContext() {
        return application;
    }

    /**
     * The framework version: the version code of the installed package.
     */
    public static int getVersion() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Never null: a name without a module of its own gets an empty module.
     */
    public static PluginModule getProviderOrEmpty(String name) {
        PluginModule module = modules.get(ModuleName.fromName(name));
        return module != null ? module : new EmptyModule(ModuleName.fromName(name));
    }

    public static PluginModule getProvider(ModuleName name) {
        return modules.get(name);
    }

    /**
     * The value a call returns when it has none: zero or false for primitives, null otherwise.
     */
    public static Object emptyValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == char.class) {
            return '\0';
        } else if (type == byte.class) {
            return (byte) 0;
        } else if (type == short.class) {
            return (short) 0;
        } else if (type == int.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        } else if (type == float.class) {
            return 0f;
        } else if (type == double.class) {
            return 0d;
        }
        return null;
    }

    public static ApplicationStatus getStatusProvider() {
        return (ApplicationStatus) modules.get(ModuleName.status);
    }

    public static DatabaseProvider getDatabase() {
        return (DatabaseProvider) modules.get(ModuleName.database);
    }

    public static DownloadManager getDownloadManager() {
        return (DownloadManager) modules.get(ModuleName.new_download);
    }

    public static NotificationProvider getNotificationProvider() {
        return (NotificationProvider) modules.get(ModuleName.notification);
    }

    public static DialogProvider getDialogProvider() {
        return (DialogProvider) modules.get(ModuleName.alert);
    }

    public static TaskServiceProvider getTaskService() {
        return (TaskServiceProvider) modules.get(ModuleName.task_service);
    }

    /**
     * The lockscreen module: the cover app provider or the keyguard provider (see createModule).
     */
    public static ILockScreenProvider getLockScreenProvider() {
        return (ILockScreenProvider) modules.get(ModuleName.lockscreen);
    }

    /**
     * The lock screen's wallpaper settings: the curl page, which holds whether curling is off.
     */
    public static EventBus.CurlPage getWallpaperConfig() {
        return EventBus.curlPage();
    }

    private static final ScreenStateManager screenStateManager = new ScreenStateManager();

    public static ScreenStateManager getScreenStateManager() {
        return screenStateManager;
    }

    private static final CoverAppManager coverAppManager = new CoverAppManager();

    public static CoverAppManager getCoverAppManager() {
        return coverAppManager;
    }

    public static SuicideManager getSuicideManager() {
        return (SuicideManager) modules.get(ModuleName.suicide_manager);
    }

    /**
     * Performs global actions through the app's accessibility service while it is switched on.
     */
    public static NavigatorService.Navigator getNavigator() {
        return new NavigatorService.Navigator();
    }

    /**
     * The statistics module (ua_agent): the event sender and the UA manager.
     */
    public static UserActionUploader getEventSender() {
        return (UserActionUploader) modules.get(ModuleName.ua_agent);
    }

    /**
     * Whether a module plugin (com.selrorix.plugin.module) is loaded.
     */
    public static boolean isPluginRunning() {
        return ModuleFactory.getModulePlugin() != null;
    }

    /**
     * The server module: protocol requests and the server address lists.
     */
    public static ProtocolClient getProtocolClient() {
        return (ProtocolClient) modules.get(ModuleName.server);
    }

    public static PluginManager getPluginManager() {
        return (PluginManager) modules.get(ModuleName.plugin);
    }

    /**
     * The remote service factory: the plugin module, which creates the IPC clients of the
     * wallpaper service.
     */
    public static PluginFactory getRemoteServiceManager() {
        return getPluginManager();
    }

    /**
     * The render host: the render_engine module, which shows the wallpaper through its engine.
     */
    public static WallpaperRenderer getRenderHost() {
        return (WallpaperRenderer) modules.get(ModuleName.render_engine);
    }

    /**
     * The wallpaper module: the live wallpaper's engine, its state and its IPC clients.
     */
    public static LiveWallpaperService getWallpaperState() {
        return (LiveWallpaperService) modules.get(ModuleName.wallpaper);
    }

    /**
     * The flash content pushed to the wallpaper (module push).
     */
    public static FlashManager getFlashManager() {
        return (FlashManager) modules.get(ModuleName.push);
    }

    /**
     * The engine's music and recording (module music_hunter).
     */
    public static MediaController getMediaController() {
        return (MediaController) modules.get(ModuleName.music_hunter);
    }

    private static ResourceIndex resourceIndex;
    private static ResourceManager resourceManager;
    private static WallpaperStore imageManager;
    private static CryptoCipher crypto;
    private static PersistStore persistStore;
    private static MyPaperManager paperProvider;
    private static SystemKeyguard systemKeyguard;

    /**
     * The helpers below are made on first use, with the application's stores.
     */
    private static synchronized void resetHelpers() {
        resourceIndex = null;
        resourceManager = null;
        imageManager = null;
        crypto = null;
        persistStore = null;
        paperProvider = null;
        systemKeyguard = null;
    }

    /**
     * My papers: the papers added on the device and their download rows.
     */
    public static synchronized MyPaperManager getPaperProvider() {
        if (paperProvider == null) {
            paperProvider = new MyPaperManager();
        }
        return paperProvider;
    }

    public static synchronized SystemKeyguard getSystemKeyguard() {
        if (systemKeyguard == null) {
            systemKeyguard = new SystemKeyguard();
        }
        return systemKeyguard;
    }

    public static synchronized ResourceIndex getResourceIndex() {
        if (resourceIndex == null) {
            resourceIndex = new ResourceIndex();
        }
        return resourceIndex;
    }

    public static synchronized ResourceManager getResourceManager() {
        if (resourceManager == null) {
            resourceManager = new ResourceManager();
        }
        return resourceManager;
    }

    /**
     * The local papers' images: imports and previews.
     */
    public static synchronized WallpaperStore getImageManager() {
        if (imageManager == null) {
            imageManager = new WallpaperStore();
        }
        return imageManager;
    }

    /**
     * The app's file cipher.
     */
    public static synchronized CryptoService getCrypto() {
        if (crypto == null) {
            crypto = new CryptoCipher();
        }
        return crypto;
    }

    public static synchronized PersistStore getPersistStore() {
        if (persistStore == null) {
            persistStore = new PersistStore();
        }
        return persistStore;
    }

    public static ProcessController getProcessController() {
        return ProcessController.INSTANCE;
    }

    /**
     * The module of a name that has no module class: it keeps the name's flags and does nothing.
     */
    static class EmptyModule extends ModuleBase {
        private final ModuleName name;

        EmptyModule(ModuleName name) {
            this.name = name;
        }

        @Override
        public ModuleName moduleName() {
            return name;
        }
    }
}
