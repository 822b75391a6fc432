package app.wallpaper;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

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
                return new ApplicationStatus((com.selrorix.plugin.module.IApplication) application);
            case database:
                return new com.fenrovel.component.database.DatabaseProvider();
            case ua_agent:
                return new UserActionUploader();
            case suicide_manager:
                return new SuicideManager();
            case server:
                return new ProtocolClient();
            default:
                return new EmptyModule(name);
        }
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

    public static com.fenrovel.component.database.DatabaseProvider getDatabase() {
        return (com.fenrovel.component.database.DatabaseProvider) modules.get(ModuleName.database);
    }

    /**
     * The lockscreen module. While the registry holds no lockscreen provider, a stand-in answers
     * (see moduleAs): no real lockscreen and no cover app.
     */
    public static com.selrorix.common.lib.intf.provider.ILockScreenProvider getLockScreenProvider() {
        return moduleAs(ModuleName.lockscreen, com.selrorix.common.lib.intf.provider.ILockScreenProvider.class);
    }

    /**
     * The statistics module, told of each lock activity's start and stop.
     */
    public static ReportSender getActivityMonitor() {
        return moduleAs(ModuleName.statistics, ReportSender.class);
    }

    /**
     * The registry's module of a name as the given type. A module that is not of that type (the
     * empty module of a name without a module class) is answered by a stand-in: calls the module
     * has go to it, the others give the empty value.
     */
    private static <T> T moduleAs(ModuleName name, Class<T> type) {
        final PluginModule module = getProviderOrEmpty(name.name());
        if (type.isInstance(module)) {
            return type.cast(module);
        }
        return type.cast(java.lang.reflect.Proxy.newProxyInstance(AppContext.class.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> method.getDeclaringClass().isInstance(module)
                        ? method.invoke(module, args) : emptyValue(method.getReturnType())));
    }

    /**
     * The lock screen's wallpaper settings: the curl page, which holds whether curling is off.
     */
    public static EventBus.CurlPage getWallpaperConfig() {
        return EventBus.curlPage();
    }

    /**
     * The key events' provider: the accessibility navigator, enabled while the user has it on.
     */
    public static NavigatorService.Navigator getKeyEventProvider() {
        return getNavigator();
    }

    private static final ScreenStateManager screenStateManager = new ScreenStateManager();

    public static ScreenStateManager getScreenStateManager() {
        return screenStateManager;
    }

    private static final CoverAppManager coverAppManager = new CoverAppManager();

    public static CoverAppManager getCoverAppManager() {
        return coverAppManager;
    }

    /**
     * Facts of the display (its height), from the status module.
     */
    public static ApplicationStatus getDisplayInfo() {
        return getStatusProvider();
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

    public static UserActionUploader getUaManager() {
        return getEventSender();
    }

    /**
     * Whether a module plugin (com.selrorix.plugin.module) is loaded.
     */
    public static boolean isPluginRunning() {
        return com.selrorix.plugin.module.ModuleFactory.getModulePlugin() != null;
    }

    /**
     * The server module: protocol requests and the server address lists.
     */
    public static ProtocolClient getProtocolClient() {
        return (ProtocolClient) modules.get(ModuleName.server);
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
