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
     * Sets up the locator for the application; the modules are created by init().
     */
    public static void init(Application app) {
        application = app;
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
