package com.selrorix.plugin.card.impl;

import com.selrorix.plugin.card.impl.action.IAction;

/**
 * Receives a plugin's reply to IEvent.callPlugin.
 */
public interface IEventCallback {
    void pluginCall(IAction action);
}
