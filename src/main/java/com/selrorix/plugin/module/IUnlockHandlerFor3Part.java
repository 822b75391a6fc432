/*
 * Handler that performs an unlock of a given type and reports whether vibration and sound are on.
 */
package com.selrorix.plugin.module;

import com.selrorix.plugin.module.impl.IModule2ShellHandler;

public interface IUnlockHandlerFor3Part extends IModule2ShellHandler{
	public void unlock(int unlockType);
	public boolean isVibrateOn();
	public boolean isSoundOn();
}
