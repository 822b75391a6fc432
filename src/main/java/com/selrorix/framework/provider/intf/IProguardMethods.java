package com.selrorix.framework.provider.intf;

/**
 * Marks an interface whose method names the obfuscator keeps.
 */
public interface IProguardMethods {
}
