/*
 * Listens, between onResume and onPause, for screen on and off, user present, a locker-disabled
 * action and a custom screen-off action carrying a reason. Screen off opens the lock screen
 * activity unless CpuUtils asks to skip or a call is ringing or active; the custom screen-off path
 * also stops when a direct-display secure lock is set and, for reason 3, may post delayed message
 * 1 to its handler with a delay read from a content provider. After most events it sets the render
 * host's sound flag, from preferences and the quiet-hours check in normal builds, or from the
 * third-party unlock handler in shell builds.
 */
package com.selrorix.lockscreen;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.selrorix.framework.provider.abs.AbstractBroadcastReceiver;
import com.selrorix.plugin.module.IUnlockHandlerFor3Part;
import com.selrorix.plugin.module.tools.ShellProduct;

import java.util.Date;

import app.wallpaper.AppContext;
import app.wallpaper.CoolpadCompat;
import app.wallpaper.CoolpadHandler;
import app.wallpaper.CoolpadUtils;
import app.wallpaper.CpuUtils;
import app.wallpaper.LockScreenListener;
import app.wallpaper.LockscreenPrefs;
import app.wallpaper.Logger;
import app.wallpaper.LoggerFactory;
import app.wallpaper.LogOwner;

public class LockScreenEventListener extends AbstractBroadcastReceiver implements LockScreenListener {

	private static Logger logger = LoggerFactory.getLogger(LockScreenEventListener.class);

	private boolean registered = false;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Receives the delayed message 1 posted by the timed-lock path in handleReceive.
	 */
	private CoolpadHandler handler = new CoolpadHandler();
	/**
	 * Static, so shared across instances; set when the custom screen-off broadcast arrives and
	 * exposed by the static getter below.
	 */
	private static boolean coolpadScreenOff = false;

	public static Logger getLogger() {
		return logger;
	}

	private boolean isWithinQuietHours() {
		// Starts true; ends false when the feature is off or when the current time lies inside the
		// span from the disable time to the enable time.
		boolean result = true;

		if (!LockscreenPrefs.create().isMidnightNoBother()) {
			result = false;
		} else {
			int startHour = LockscreenPrefs.create().getMidnightNoBotherDisableHour();
			int startMin = LockscreenPrefs.create().getMidnightNoBotherDisableMinute();
			int endHour = LockscreenPrefs.create().getMidnightNoBotherEnableHour();
			int endMin = LockscreenPrefs.create().getMidnightNoBotherEnableMinute();

			Date now = new Date();
			int nowHour = now.getHours();
			int nowMin = now.getMinutes();

			// Same-day span, e.g. disable 7:00 and enable 22:00: at 12:30 the hour is strictly
			// inside, giving false; at 23:10 and at 22:15 no check fires, so the result stays
			// true.
			if (endHour > startHour) {
				if (nowHour <= endHour && nowHour >= startHour) {
					if (nowHour < endHour && nowHour > startHour) {
						result = false;
					} else {
						if (nowHour == endHour && nowMin < endMin) {
							result = false;
						} else if (nowHour == startHour && nowMin > startMin) {
							result = false;
						}
					}
				}
			} else if (endHour < startHour && (nowHour <= endHour || nowHour >= startHour)) {
				if (nowHour >= endHour && nowHour <= startHour) {
					if (nowHour == endHour && nowMin < endMin) {
						result = false;
					} else if (nowHour == startHour && nowMin > startMin) {
						result = false;
					}
				} else {
					result = false;
				}
			}
		}

		return result;
	}

	private boolean isDirectDisplaySecureLock() {
		int result = 0;
		// Reads a system setting that defaults to 0 when absent.
		result = Settings.System.getInt(AppContext.getContext().getContentResolver(), "direct_display_screen_state", 0);
		logger.info("isCoolpadDirectDisplaySecureLock result = {}", result);
		// 0代表未锁屏；1代表已锁屏
		return result == 1;
	}

	@TargetApi(11)
	private int getCoolpadDelayLock() {
		Bundle bundle = null;
		ContentResolver r = AppContext.getContext().getContentResolver();
		Uri uri = Uri.parse("content://com.yulong.android.provider.coolshow");
		try {
			// ContentResolver.call needs API 11, hence the annotation; a thrown call or a null
			// bundle yields 0, which the caller treats as no delay.
			bundle = r.call(uri, "lock_screen_lock_after_timeout", null, null);
		} catch (Exception e) {
			logger.error(LogOwner.xushenglai, e);
		}
		logger.info("getCoolpadDelayLock bundle = {}", bundle);
		int result = 0;
		if (bundle != null) {
			// A missing key also yields 0; the caller passes this value to sendMessageDelayed,
			// which takes milliseconds.
			result = bundle.getInt("lock_screen_lock_after_timeout", 0);
			logger.info("getCoolpadDelayLock result = {}" + result);
		} else {
			logger.error(LogOwner.xushenglai, "bundle is null !");
		}
		return result;
	}

	@Override
	public void onResume(Context context) {
		logger.debug("[LockScreenEventListener] [start] " + registered);
		// Registers once; the flag prevents double registration across repeated onResume calls and
		// is cleared by onPause.
		if (!registered) {
			logger.debug("[disable keyguard]");

			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			filter.addAction("telecom.mdesk.LOCKER_DISABLED");
			filter.addAction("screen_off_reason_to_theme");
			context.registerReceiver(this, filter);

			registered = true;
			logger.debug("[LockScreenEventListener] [register]");
		}
	}

	@Override
	public void handleReceive(Context context, Intent intent) {
		String action = intent.getAction();
		logger.debug("[LockScreenEventListener] [receive event] [{}]", action);

		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			// check call state
			TelephonyManager telePM = null;

			telePM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			if (telePM != null) {
				logger.debug("[notifyLockScreen] [true] [reload] state:{}", telePM.getCallState());
			}

			// Locks only when CpuUtils does not ask to skip and the phone is idle; a missing
			// TelephonyManager counts as idle.
			if (!CpuUtils.shouldSkipLock(AppContext.getContext())
					&& (telePM == null || telePM.getCallState() == TelephonyManager.CALL_STATE_IDLE)) {
				try {
					logger.debug("[keylocker] [start]");
					// Failures are logged so the sound step below still runs.
					AppContext.getLockScreenProvider().openLockScreenActivity(null);
				} catch (Exception ex) {
					logger.error(LogOwner.zhangbo, "", ex);
				}
			}
		} else if ("screen_off_reason_to_theme".equals(action)) {
			logger.info("LockScreenEventListener coolpad_screen_off");
			coolpadScreenOff = true;


			TelephonyManager telePM = null;
			telePM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (!CpuUtils.shouldSkipLock(AppContext.getContext())
					&& (telePM == null || telePM.getCallState() == TelephonyManager.CALL_STATE_IDLE)) {
				try {
					// When the support checks pass and a direct-display secure lock is set,
					// handling ends here, skipping both the lock screen and the sound step.
					if (CoolpadCompat.isSupported(AppContext.getContext())) {
						if (CoolpadUtils.isAvailable()) {
							CoolpadUtils.updateState();
							if (isDirectDisplaySecureLock()) {
								return;
							}
						}
					}
					// A missing reason extra defaults to 2, which takes the immediate-lock branch.
					int extra = intent.getIntExtra("reason", 2);
					logger.info("reason = {}", extra);

					// reason 3 honours the device's lock-after-timeout delay
					if (extra == 3) {
						int delayLock = getCoolpadDelayLock();
						if (delayLock > 0) {
							// Any queued message 1 is removed so only the latest delay is pending;
							// returning here also skips the sound step.
							if (handler.hasMessages(1)) {
								handler.removeMessages(1);
							}
							Message msg = handler.obtainMessage(1);
							handler.sendMessageDelayed(msg, delayLock);
							return;
						}
						// A zero or negative delay, including a failed provider read, locks
						// immediately.
						AppContext.getLockScreenProvider().openLockScreenActivity(null);
					} else {
						AppContext.getLockScreenProvider().openLockScreenActivity(null);
					}
				} catch (Exception ex) {
					logger.error(LogOwner.zhangbo, "", ex);
				}
			}
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			LockscreenPrefs.create().setScreenOn(true);
		} else if ("telecom.mdesk.LOCKER_DISABLED".equals(intent.getAction())) {
			logger.debug("telecom to finish lockscreen");
			// Marks the module disabled, stops the lock service with an intent limited to this
			// package, and sets the broadcast result code to -1.
			AppContext.getLockScreenProvider().refreshModuleStatus(false);
			Intent lockIntent = new Intent();
			lockIntent.setAction("com.mylockscreenservice.stopself");
			lockIntent.setPackage(context.getPackageName());
			context.stopService(lockIntent);
			setResultCode(-1);
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			logger.debug("system lockscreen had unlocked");
			// Returns before the sound step, unlike the other handled actions.
			return;
		}

		// 开了锁屏音但在特殊时间段不播放锁屏声音（非第三方应用）
		if (!ShellProduct.isShell()) {
			logger.debug("Lockscreen not oppo?");
			// Sound is on only when the preference allows it and isWithinQuietHours returns false.
			if (LockscreenPrefs.create().isPlaySound() && !isWithinQuietHours()) {
				AppContext.getRenderHost().setSoundEnabled(true);
			} else {
				AppContext.getRenderHost().setSoundEnabled(false);
			}
		} else {
			// Shell产品（第三方产品）有自己的获取方式，供第三方判断是否播放锁屏声音（开锁声）
			IUnlockHandlerFor3Part unlockHander = AppContext.getLockScreenProvider().getUnlockHanderFor3Part();
			// With no third-party handler the sound flag is left as it was.
			if (unlockHander == null) {
				logger.error(LogOwner.zhangbo, "unlockHandler == null");
			} else {
				boolean isSoundOn = unlockHander.isSoundOn();
				logger.debug("3Part lock isSoundOn = {}", isSoundOn);
				if (isSoundOn) {
					AppContext.getRenderHost().setSoundEnabled(true);
				} else {
					AppContext.getRenderHost().setSoundEnabled(false);
				}
			}

		}
	}

	@Override
	public void onPause(Context context) {
		logger.debug("[LockScreenEventListener] [stop]");
		// Unregisters only if onResume registered, so a second onPause does not call
		// unregisterReceiver again.
		if (registered) {
			context.unregisterReceiver(this);
			registered = false;
			logger.debug("[LockScreenEventListener] [unregister]");
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public static boolean isCoolpadScreenOff() {
		return coolpadScreenOff;
	}
}
