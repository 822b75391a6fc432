package com.selrorix.plugin.module;

/**
 * The module plugin's view of a lockscreen module. ModuleBase.proxyModule loads it by name and
 * hands the plugin a proxy implementing it and IModule; calls of methods declared here go to the
 * lockscreen provider's methods of the same name.
 */
public interface ILockScreenModule extends IModule {
}
