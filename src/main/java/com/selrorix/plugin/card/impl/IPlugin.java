package com.selrorix.plugin.card.impl;

import android.content.Context;

/**
 * The host side of a loaded plugin, handed to the plugin's card or event in onCreate.
 */
public interface IPlugin {
    String getPackageName();

    int getVersion();

    Context getContext();

    String getApkPath();
}
