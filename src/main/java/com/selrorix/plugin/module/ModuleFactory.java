package com.selrorix.plugin.module;

import android.content.pm.PackageInfo;

import com.selrorix.plugin.module.impl.IModulePlugin;

import java.io.File;

import app.wallpaper.AppContext;
import app.wallpaper.FilePaths;
import dalvik.system.DexClassLoader;

/**
 * Loader of the module plugin: the apk of package com.selrorix.plugin.module, stored as
 * selrorix-sdk-module.apk in the plugin folder. Without that file there is no module plugin.
 */
public class ModuleFactory {
    private static final String APK_PATH = "plugin/selrorix-sdk-module.apk";

    private static ModulePlugin modulePlugin;

    public static synchronized IModulePlugin getModulePlugin() {
        String path = FilePaths.getStoragePath(APK_PATH);
        if (!new File(path).isFile()) {
            return null;
        }
        if (modulePlugin == null || !modulePlugin.path.equals(path)) {
            PackageInfo info = AppContext.getContext().getPackageManager().getPackageArchiveInfo(path, 0);
            modulePlugin = info != null ? new ModulePlugin(path, info) : null;
        }
        return modulePlugin;
    }

    private static class ModulePlugin implements IModulePlugin {
        final String path;
        private final PackageInfo info;
        private ClassLoader classLoader;

        ModulePlugin(String path, PackageInfo info) {
            this.path = path;
            this.info = info;
        }

        /** Relative to the storage root, as FilePaths.getStoragePath takes it. */
        @Override
        public String getApkPath() {
            return APK_PATH;
        }

        @Override
        public synchronized ClassLoader getClassLoader() {
            if (classLoader == null) {
                classLoader = new DexClassLoader(path, null, null, AppContext.getContext().getClassLoader());
            }
            return classLoader;
        }

        @Override
        public int module_version() {
            return info.versionCode;
        }

        @Override
        public String module_version_name() {
            return info.versionName;
        }
    }
}
