/*
 * Runs a lock screen inside a third-party host through its lifecycle callbacks. onCreate creates a
 * touch frame and returns its view. onResume and onPause load, show, resume or pause that frame,
 * post event bus messages and notify a LockScreenEventListener, and onDestroy unbinds and destroys
 * it. changeLockScreenId reads a lock id from wallpaper file names in a directory and switches to
 * it. Two runnables report use and non-use of the lock over the provider's IPC wrapper.
 */
package app.wallpaper;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selrorix.lockscreen.LockScreenEventListener;
import com.selrorix.plugin.card.impl.action.ActionCreator;
import com.selrorix.plugin.card.impl.action.IActionMap;
import com.selrorix.plugin.module.ILockScreenHandlerFor3Part;
import com.selrorix.plugin.module.IUnlockHandlerFor3Part;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Pattern;

public abstract class LockScreenHandler implements ILockScreenHandlerFor3Part {
	private ViewController touchFrame;
	Logger log = LoggerFactory.getLogger(LockScreenHandler.class);
	private String lockId;
	private final LockScreenListener eventListener = new LockScreenEventListener();

	/**
	 * Copies the unlock handler's sound setting to the render host at each screen on and off; with
	 * no handler the sound state stays as it was.
	 */
	protected void applyUnlockSound() {
		IUnlockHandlerFor3Part unlockHandler = AppContext.getLockScreenProvider().getUnlockHanderFor3Part();
		if (unlockHandler == null) {
			log.error(LogOwner.zhangbo, "unlockHandler == null");
			return;
		}

		boolean soundOn = unlockHandler.isSoundOn();
		log.debug("unlockHandler soundOn = {}", soundOn);
		if (soundOn) {
			AppContext.getRenderHost().setSoundEnabled(true);
		} else {
			AppContext.getRenderHost().setSoundEnabled(false);
		}
	}

	public void setLockId(String lockId) {
		this.lockId = lockId;
	}

	public void setTouchFrame(ViewController frame) {
		this.touchFrame = frame;
	}

	public String getLockId() {
		return lockId;
	}

	public ViewController getTouchFrame() {
		return touchFrame;
	}

	@Override
	public void changeLockScreenId(String zipPath) {
		this.log.info("changeLockScreenId zipPath = {}", zipPath);

		if (zipPath == null) {
			this.log.error(LogOwner.zhangbo, "zipPath = null !");
			return;
		}

		// Example: "wallpaper_item_123_a.xml" splits on a literal "_" into four parts and yields
		// "123". "wallpaper_item_123.xml" has only three parts and is skipped. The first match
		// wins.
		String lockId = null;
		try {
			List<File> list = FileUtils.listFiles(zipPath);
			for (File f : list) {
				String name = f.getName();
				if (name.startsWith("wallpaper_item_") && name.endsWith(".xml")) {
					String[] parts = name.split(Pattern.quote("_"));
					if (parts.length > 3) {
						lockId = parts[2];
						break;
					}
				}
			}
		} catch (Exception e) {
			this.log.error(LogOwner.zhangbo, e);
		}

		// If no name matches or listing fails, null is saved and passed on as the lock id.
		setLockId(lockId);
		ZipWallpaper database = new ZipWallpaper(lockId);
		// A failed registration is only logged; the id is still saved, the wallpaper switched and
		// the use report queued.
		try {
			database.register(AppContext.getContext());
		} catch (Exception e) {
			this.log.warn("maybe wallpaper database work wrong");
		}
		LockScreenSettings.setLockId(lockId);
		AppContext.getRenderHost().switchWallpaper(lockId);
		TaskScheduler.getInstance().submit(useLockTask);
	}

	@Override
	public Object handleCommonEvent(String event, Object... args) {
		log.info("handleCommonEvent key = {}", event);
		Bitmap bitmap = null;
		if ("get_preview_image".equals(event)) {
			// Decodes the current lock's preview at 480 by 800; every other event returns null.
			bitmap = AppContext.getImageManager().decodeBitmap(lockId, 480, 800);
		} else if (event.equals("set_surfaceview_visibility")) {
			// event must be non-null to reach this branch, since equals is called on it, and
			// args[0] must be an Integer, which the cast unboxes.
			int visibility = (int) args[0];
			log.info("set_surfaceview_visibility visibility = {}", visibility);
			if (getTouchFrame() != null) {
				getTouchFrame().setSurfaceVisibility(visibility);
			} else
				log.error(LogOwner.zhangbo, "touchFrame = null");
		}

		return bitmap;
	}

	@Override
	public void handleScreenOn() {
		log.info("onScreenTurnedOn");
		// Both screen handlers need the touch frame from onCreate; after onDestroy it is null.
		getTouchFrame().resume();
		applyUnlockSound();
	}

	@Override
	public void handleScreenOff() {
		getTouchFrame().pause();
		applyUnlockSound();
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		return null;
	}

	/**
	 * Reports the lock as used, then sends the current lock id read from SimpleKeyPrefs. Each IPC
	 * call has its own catch, so the second runs even if the first fails.
	 */
	private Runnable useLockTask = new Runnable() {
		@Override
		public void run() {
			log.debug("useSelrorixLock run");
			Bundle arg = new Bundle();
			arg.putString("action", "selrorix_lock_used");

			try {
				AppContext.getLockScreenProvider().getIPCWrapper().call(arg);
			} catch (Exception e) {
				log.error(LogOwner.liujianghui, e);
			}

			Bundle bundle = new Bundle();
			bundle.putString("action", "set_lock_id");

			String lockIds = new SimpleKeyPrefs().getCurrentLockscreen();
			bundle.putString("lock_id", lockIds);
			try {
				AppContext.getLockScreenProvider().getIPCWrapper().call(bundle);
			} catch (Exception e) {
				log.error(LogOwner.liujianghui, e);
			}
		}

	};
	private Runnable unuseLockTask = new Runnable() {

		@Override
		public void run() {
			log.debug("unUsedSelrorixLock run");
			Bundle arg = new Bundle();
			arg.putString("action", "selrorix_lock_unused");

			try {
				AppContext.getLockScreenProvider().getIPCWrapper().call(arg);
			} catch (Exception e) {
				log.error(LogOwner.liujianghui, e);
			}
		}

	};

	@Override
	public View onCreate() {
		TaskScheduler.getInstance().submit(useLockTask);
		// The wallpaper is switched only for a non-empty lock id; otherwise the render host keeps
		// its current one.
		if (!TextUtils.isEmpty(getLockId())) {
			AppContext.getRenderHost().switchWallpaper(getLockId());
		}
		setTouchFrame(AppContext.getLockScreenProvider().createTouchFrame());
		View view = getTouchFrame().createView(AppContext.getContext(), false, null);
		EventBus.getInstance().post(new EventMessage(true, false));
		// The view may still belong to an earlier parent, so it is detached before being returned
		// for the host to attach.
		if (view != null && view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		return view;
	}

	@Override
	public void onDestroy() {
		log.info("onDestroy");

		// Cancels any pending useLockTask before queuing unuseLockTask, so the unused report is
		// the last one queued.
		TaskScheduler.getInstance().cancel(useLockTask);
		TaskScheduler.getInstance().submit(unuseLockTask);
		// The frame is shown before being cleared. getTouchFrame() then returns null until the
		// next onCreate.
		getTouchFrame().unbind();
		setTouchFrame(null);
		AppContext.getLockScreenProvider().destroyTouchFrame();
	}

	@Override
	public void onKeyDown(KeyEvent event) {
		// A key_back action goes on the event bus, then the provider's touch frame handles back;
		// other keys are ignored.
		log.debug("onKeyDown");
		// back
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			log.debug("onKeyDown event.getKeyCode() == KeyEvent.KEYCODE_BACK");
			IActionMap actionMap = ActionCreator.createActionMap();
			actionMap.setEvent(EventType.on_key_down.name());
			actionMap.setAction("key");
			actionMap.put("value", ActionCreator.createStringAction("key_back"));
			EventBus.getInstance().send(actionMap);
			AppContext.getLockScreenProvider().getTouchFrame().onBackPressed();
		}
	}

	@Override
	public void onPause() {
		log.info("onPause");
		TaskScheduler.getInstance().submit(useLockTask);
		EventBus.getInstance().post(new EventMessage(false, false));
		AppContext.getLockScreenProvider().setShowing(false);
		getTouchFrame().pause();
		this.eventListener.onPause(AppContext.getContext());
	}

	@Override
	public void onResume() {
		log.info("onResume");
		getTouchFrame().triggerLoad(LockScreenSettings.getLockId());
		EventBus.getInstance().post(new EventMessage(true, false));
		AppContext.getLockScreenProvider().setShowing(true);
		getTouchFrame().resume();
		this.eventListener.onResume(AppContext.getContext());
		AppContext.getLockScreenProvider().refreshModuleStatus(true);

		AppContext.getTaskService().onTrigger(LockEventType.JAR_LOCK_SHOW);
	}
}
