/*
 * Acts as a keyguard-style lock screen provider holding a keyguard handler, a cached keyguard view
 * and missed-call and unread-SMS counters. handleCoverApp string commands create the handler,
 * pause the render host module, or update a counter from a two-entry list, and the getters return
 * these values. The view is built on the main thread from the shared lock screen provider's touch
 * frame, and unlock sends an unlock broadcast and logs a statistics event naming the unlock
 * source.
 */
package com.selrorix.lockscreen;

import android.content.Intent;
import android.view.View;

import com.selrorix.plugin.module.impl.IKeyguardHandler;

import java.util.List;

import app.wallpaper.AppContext;
import app.wallpaper.KeyguardHandler;
import app.wallpaper.LaunchSource;
import app.wallpaper.LockScreenSettings;
import app.wallpaper.Logger;
import app.wallpaper.LoggerFactory;
import app.wallpaper.LogOwner;
import app.wallpaper.ServiceCallbacks;
import app.wallpaper.ShortcutSender;
import app.wallpaper.StatisticData;
import app.wallpaper.StatsEvent;
import app.wallpaper.StringUtils;
import app.wallpaper.TaskScheduler;
import app.wallpaper.UaStatistics;

public class KeyguardProvider extends AbstractLockScreenProvider {
	private Logger logger = LoggerFactory.getLogger(KeyguardProvider.class);
	private IKeyguardHandler keyguardHandler;
	View keyguardView = null;
	private int keyguardNum = 0;
	/**
	 * Updated by the set_miss_call_sms_number command and returned by the getters; both start at
	 * 0.
	 */
	private int missCallNum = 0;
	private int unreadSmsNum = 0;

	@Override
	public String getLockScreenActivityName() {
		return super.getLockScreenActivityName();
	}

	@Override
	public ServiceCallbacks getLockerServiceHandler() {
		return null;
	}

	@Override
	public boolean hideLockScreen() {
		return super.hideLockScreen();
	}

	@Override
	public void openLockScreenActivity(String paperId) {
		super.openLockScreenActivity(paperId);
	}

	@Override
	public boolean showLockScreen() {
		return false;
	}

	@Override
	public LaunchSource startProcess() {
		return null;
	}

	@Override
	public boolean isRealLockscreen() {
		return true;
	}

	@Override
	public boolean unlock(Intent data) {
		logger.debug("unlock");
		boolean result = false;
		try {
			// The unlock broadcast is sent first; a failure there skips the statistics and leaves
			// the result false.
			Intent unlock = new Intent("com.selrorix.component.lockscreen.broadcast.unlock");
			ShortcutSender.sendBroadcast(unlock);
			String actSrc = "";
			// A null intent is accepted; the type extra names the source only when present and
			// non-empty.
			if (data != null && !(StringUtils.isEmpty(data.getStringExtra("type")))) {
				actSrc = data.getStringExtra("type");
			} else {
				actSrc = "unlock";
			}

			StatisticData data2 = UaStatistics.currentMap();
			data2.put("ua_action", actSrc);
			data2.put("id", LockScreenSettings.getLockId());
			UaStatistics.log(StatsEvent.lockscreen_unlock_type, data2);

			// Reached only after both the broadcast and the statistics log complete without
			// throwing.
			result = true;
		} catch (Exception e) {
			logger.error(LogOwner.zhangbo, "", e);
		}
		return result;
	}

	@Override
	public IKeyguardHandler getKeyguardHandler() {
		return this.keyguardHandler;
	}

	@Override
	public int getKeyguardMissCallNum() {
		return this.missCallNum;
	}

	@Override
	public int getKeyguardUnreadSmsNum() {
		return this.unreadSmsNum;
	}

	@Override
	public View getKeyguardView(final String id) {

		logger.debug("getKeyguardView id={}", id);
		// Built only when none is cached; buildKeyguardView fills the field from a main-thread
		// task, so the returned view depends on whether that task has already run.
		if (this.keyguardView == null) {
			this.buildKeyguardView(id);
		}

		return this.keyguardView;
	}

	@Override
	public View buildKeyguardView(final String id) {
		logger.debug("buildKeyguardView id={}", id);
		// The cached view is dropped first, then rebuilt on the main thread from the shared lock
		// screen provider's touch frame.
		this.keyguardView = null;
		TaskScheduler.getInstance().runOnMainThread(new Runnable() {
			public void run() {
				String file_id = id;
				// A null id falls back to the currently configured lock id.
				if (file_id == null) {
					file_id = LockScreenSettings.getLockId();
				}
				KeyguardProvider.this.keyguardView = AppContext.getLockScreenProvider().createTouchFrame().createView(AppContext.getContext(), false, file_id);
			}
		});
		return this.keyguardView;
	}

	@Override
	public Object handleCoverApp(Object object, String handle) {
		logger.debug("handleCoverApp handle={}, object={}", handle, object);
		if ("create_keyguard_handler".equals(handle)) {
			// Each call creates a new handler and replaces the previous one.
			this.keyguardHandler = new KeyguardHandler();
			return this.keyguardHandler;
		}
		if ("pause_keyguard_engine".equals(handle)) {
			// Pauses the render host with a null module argument and returns null, as every
			// command but create_keyguard_handler does.
			AppContext.getRenderHost().pauseModule(null);
		} else if ("set_miss_call_sms_number".equals(handle)) {
			// The unchecked cast throws if the object is not a List, and a null element throws
			// when unboxed.
			List<Integer> args = (List<Integer>) object;
			// Expects [type, count]; for example [0, 3] sets missCallNum to 3 and [1, 5] sets
			// unreadSmsNum to 5, while a shorter list is rejected and other types are ignored.
			if (args == null || args.size() < 2) {
				this.logger.warn("set_miss_call_sms_number ilegel data");
				return null;
			}
			// first entry selects the counter: 0 missed calls, 1 unread sms
			int type = args.get(0);
			if (type == 0) {
				this.missCallNum = args.get(1);
			} else if (type == 1) {
				this.unreadSmsNum = args.get(1);
			}
		}

		return null;
	}

	@Override
	public void onCreate() {
		this.logger.debug("onCreate");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		logger.debug("onDestroy");
		super.onDestroy();
	}

}
