package com.selrorix.plugin.card.impl.action;

/**
 * A boolean value.
 */
public interface IBooleanAction extends IAction {
    boolean getBooleanValue();
}
