/*
 * Handles lock-screen messages: what 1 opens the lock screen activity at once, and what 2 opens it
 * only if isCoolpadScreenOff() is false when handled. Other codes do nothing.
 */
package app.wallpaper;

import android.os.Handler;
import android.os.Message;

import com.selrorix.lockscreen.LockScreenEventListener;

public class CoolpadHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1)
		{
			LockScreenEventListener.getLogger().info("CoolpadHandler handleMessage COOLPAD_DELAY_LOCK");
			AppContext.getLockScreenProvider().openLockScreenActivity(null);
		} else if (msg.what == 2)
		{
			if (!LockScreenEventListener.isCoolpadScreenOff()) {
				LockScreenEventListener.getLogger().info("CoolpadHandler handleMessage COOLPAD_LOCKSCREEN_COMFIRM");
				AppContext.getLockScreenProvider().openLockScreenActivity(null);
			}
		}
	}
}
