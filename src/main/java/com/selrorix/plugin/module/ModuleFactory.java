/*
 * Finds the module plugin apk in the plugin folder and caches it until the folder changes. Each
 * call builds a fingerprint from every file's name and modification time; only when it differs
 * from the last one is the folder scanned again and the result replaced. For example, files a.apk
 * modified at 5 and b.apk modified at 7 give "a.apk5/b.apk7/", and touching either file forces a
 * rescan.
 */
package com.selrorix.plugin.module;

import android.content.pm.PackageInfo;

import com.selrorix.plugin.module.impl.IModulePlugin;

import java.io.File;

import app.wallpaper.AppContext;
import app.wallpaper.FilePaths;
import dalvik.system.DexClassLoader;

/**
 * Loader of the module plugin: the apk of package com.selrorix.plugin.module in the plugin folder,
 * the highest version when there are several (an update is downloaded next to the old one).
 * Without such a file there is no module plugin.
 */
public class ModuleFactory {
    /**
     * The current result, or null when no apk in the folder has the module package.
     */
    private static ModulePlugin modulePlugin;
    /**
     * Null before the first call, so even an empty listing ("") differs and the first call always
     * scans.
     */
    private static String scanned;

    /**
     * Synchronized because the two static fields are read and replaced together.
     */
    public static synchronized IModulePlugin getModulePlugin() {
        File[] files = new File(FilePaths.getPluginDir()).listFiles();
        StringBuilder listing = new StringBuilder();
        if (files != null) {
            for (File file : files) {
                listing.append(file.getName()).append(file.lastModified()).append('/');
            }
        }
        if (!listing.toString().equals(scanned)) {
            scanned = listing.toString();
            // Cleared first so that removing the last matching apk leaves null rather than a stale
            // entry.
            modulePlugin = null;
            // listFiles returns null when the folder is missing, which is treated like an empty
            // folder.
            for (File file : files != null ? files : new File[0]) {
                // Only names ending in .apk are parsed; an archive the package manager cannot read
                // gives null and is skipped.
                PackageInfo info = file.getName().endsWith(".apk") ? AppContext.getContext().getPackageManager()
                        .getPackageArchiveInfo(file.getPath(), 0) : null;
                // The higher versionCode wins; on a tie the file met first in listing order stays.
                if (info != null && IModule.PACKAGE_MODULE.equals(info.packageName)
                        && (modulePlugin == null || info.versionCode > modulePlugin.info.versionCode)) {
                    modulePlugin = new ModulePlugin(file, info);
                }
            }
        }
        return modulePlugin;
    }

    private static class ModulePlugin implements IModulePlugin {
        private final File file;
        final PackageInfo info;
        private ClassLoader classLoader;

        ModulePlugin(File file, PackageInfo info) {
            this.file = file;
            this.info = info;
        }

        /** Relative to the storage root, as FilePaths.getStoragePath takes it. */
        @Override
        public String getApkPath() {
            return "plugin/" + file.getName();
        }

        @Override
        public synchronized ClassLoader getClassLoader() {
            // Built once per ModulePlugin on first use; a rescan creates a new ModulePlugin and so
            // a new loader for the replaced apk.
            if (classLoader == null) {
                classLoader = new DexClassLoader(file.getPath(), null, null, AppContext.getContext().getClassLoader());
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
