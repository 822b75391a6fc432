package com.selrorix.framework.provider.intf;

/**
 * Marks a class whose names the obfuscator keeps.
 */
public interface IProguard {
}
