/*
 * Broadcast callback shaped like BroadcastReceiver.onReceive; implementers must also supply
 * InvocationHandler.invoke.
 */
package app.wallpaper;

import android.content.Context;
import android.content.Intent;

import java.lang.reflect.InvocationHandler;

public abstract interface IntentReceiver extends InvocationHandler
{
  public abstract void onReceive(Context context, Intent intent);
}
