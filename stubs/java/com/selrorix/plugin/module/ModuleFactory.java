// Stand-in for the module plugin loader of the plugin SDK: the module plugin apk
// (com.selrorix.plugin.module) is outside and none is installed here, so there is no module plugin.
package com.selrorix.plugin.module;

import com.selrorix.plugin.module.impl.IModulePlugin;

public class ModuleFactory {

    public static IModulePlugin getModulePlugin() {
        return null;
    }
}
