package com.selrorix.plugin.card.impl.action;

/**
 * An ordered list of values. Parcelable, so it can cross processes in a Bundle.
 */
public interface IActionArray extends IAction {
    void add(IAction action);

    IAction[] getValues();
}
