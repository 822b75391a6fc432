package com.selrorix.plugin.card.impl.action;

/**
 * Named values plus an event and an action name. Parcelable, so it can cross processes in a
 * Bundle.
 */
public interface IActionMap extends IAction {
    String getAction();

    void setAction(String action);

    String getEvent();

    void setEvent(String event);

    void put(String key, IAction value);

    IAction getValueByKey(String key);

    String getString(String key, String defValue);

    boolean getBoolean(String key, boolean defValue);

    IActionMap getActionMap(String key);
}
