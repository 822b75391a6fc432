/*
 * Callback that receives a connected PluginEvent interface.
 */
package app.wallpaper;

import com.selrorix.plugin.card.impl.event.PluginEvent;

interface PluginEventListener {
	void onPluginEvent(PluginEvent pluginEvent);
}
