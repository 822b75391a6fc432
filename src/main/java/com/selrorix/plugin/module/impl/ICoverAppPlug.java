package com.selrorix.plugin.module.impl;

/**
 * A plug the cover app hands in; it is told to abandon itself when cleared.
 */
public interface ICoverAppPlug {
    void abandon();
}
