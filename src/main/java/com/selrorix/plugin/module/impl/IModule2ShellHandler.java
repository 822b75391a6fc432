package com.selrorix.plugin.module.impl;

/**
 * Calls from the module plugin into the shell that hosts it.
 */
public interface IModule2ShellHandler {
}
