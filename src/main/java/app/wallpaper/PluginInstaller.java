/*
 * Declares the steps of installing plugins: refreshing, copying them from a directory, installing
 * one package and checking a plugin file's compatibility.
 */
package app.wallpaper;

import android.content.Context;
import android.content.pm.PackageInfo;

public interface PluginInstaller {

	void refresh(Context context, boolean isModule);

	void copyPlugins(Context context, String pluginDir, boolean isModule);

	void install(Context context, PackageInfo p);

	boolean checkCompatible(String pluginDir, String pluginName);
}
