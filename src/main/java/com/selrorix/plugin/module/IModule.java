/*
 * Base contract for a plugin module, which reports its name and whether it exists. It also carries
 * the module package name and the plugin version constants.
 */
package com.selrorix.plugin.module;

import com.selrorix.plugin.module.impl.IModule2ShellHandler;

public interface IModule extends IModule2ShellHandler{

    public static final String PACKAGE_MODULE = "com.selrorix.plugin.module";

    // 模块名称
    public String module();

    // 是否存在
    public boolean isExist();

    public static int PLUGIN_VERSION  = 110;

}
