package com.selrorix.plugin.module.impl;

/**
 * The loaded module plugin (package com.selrorix.plugin.module): its apk, its classes and its
 * version.
 */
public interface IModulePlugin {
    String getApkPath();

    ClassLoader getClassLoader();

    int module_version();

    String module_version_name();
}
