/*
 * Contract for an outside lock-screen handler: create and destroy its view, resume and pause, and
 * receive key, screen on and off, and lock-screen id changes. It extends InvocationHandler, so an
 * implementation can also act as a dynamic proxy handler.
 */
package com.selrorix.plugin.module;

import android.view.KeyEvent;
import android.view.View;

import java.lang.reflect.InvocationHandler;

public interface ILockScreenHandlerFor3Part extends InvocationHandler{
	public View onCreate();
	public void onDestroy();
	public void onResume();
	public void onPause();
	public void onKeyDown(KeyEvent event);
	
	@Deprecated
	public Object handleCommonEvent(String string,Object ... objects);
	
	public void handleScreenOn();
	public void handleScreenOff();

	public void changeLockScreenId(String id);
	
}
