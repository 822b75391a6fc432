package com.selrorix.plugin.card.impl;

import com.selrorix.plugin.card.impl.action.IAction;

/**
 * What a plugin implements to answer calls from the host.
 */
public interface IEvent {
    void onCreate(IPlugin plugin);

    String[] getLibrarys();

    int version();

    void callPlugin(IAction action, IEventCallback callback);
}
