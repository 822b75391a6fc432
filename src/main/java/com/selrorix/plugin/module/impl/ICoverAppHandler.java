package com.selrorix.plugin.module.impl;

/**
 * The cover app's side of the lock screen: it unlocks the cover app when asked.
 */
public interface ICoverAppHandler {
    void unlockCoverApp();
}
