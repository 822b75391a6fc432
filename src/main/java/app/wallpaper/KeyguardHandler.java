/*
 * Builds and tears down a keyguard inside a host FrameLayout given by setKeyguardHostView.
 * Attaching creates the touch frame and runs initHandler. That adds a black tap-to-unlock
 * placeholder, marks the lock screen as showing and, 200 ms later, swaps in the provider's
 * keyguard view. The keyguard status event and the screen on and off events show, pause and resume
 * the touch frame and render module. Detaching empties and drops the host layout and ends the
 * timing that initHandler started.
 */
package app.wallpaper;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrorix.plugin.module.impl.IKeyguardHandler;

import java.lang.reflect.Method;

public class KeyguardHandler implements IKeyguardHandler {
	private Logger log = LoggerFactory.getLogger(KeyguardHandler.class);
	View contentView;
	ViewController touchFrame;
	FrameLayout frameLayout;

	/**
	 * Black placeholder shown until the keyguard view is built; it is null when absent, so at most
	 * one is added.
	 */
	private ImageView imageView;

	/**
	 * Needs frameLayout already set, as the new placeholder is added to it directly.
	 */
	private void buildImageView() {
		log.debug("buildImageView mImageView={}", imageView);
		if (imageView == null) {
			imageView = new ImageView(AppContext.getContext());
			imageView.setBackgroundColor(Color.BLACK);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AppContext.getLockScreenProvider().unlock(null);
				}
			});
			frameLayout.addView(imageView);
		}
		log.debug("buildImageView end");
	}

	private void buildKeyguard(String contentStatus) {
		// A detach before this scheduled build ran left no host to build into.
		if (frameLayout == null) {
			return;
		}
		contentView = AppContext.getLockScreenProvider().getKeyguardView(contentStatus);
		log.debug("buildKeyguard contentView={}", contentView);
		// Shows the touch frame and removes the placeholder even when the provider returns no
		// view.
		setKeyguardStatus(true);
		if (contentView != null) {
			// A view can have only one parent, so it is detached from any earlier one; addView
			// would throw otherwise.
			if (contentView.getParent() != null)
				((ViewGroup) contentView.getParent()).removeView(contentView);
			log.debug("buildKeyguard middle");
			frameLayout.addView(contentView);
		}

		log.debug("buildKeyguard end");
	}

	/**
	 * true shows the keyguard and drops the placeholder; false marks it hidden and pauses the
	 * touch frame and render module.
	 */
	private void setKeyguardStatus(boolean lockscreen) {
		log.debug("setKeyguardStatus start. lockscreen={}", lockscreen);
		if (lockscreen) {
			AppContext.getLockScreenProvider().setShowing(true);
			touchFrame.setVisible(true);
			removeImageView();
		} else {
			AppContext.getLockScreenProvider().setShowing(false);
			touchFrame.onPause();
			AppContext.getRenderHost().pauseModule(null);
		}
		log.debug("setKeyguardStatus end. lockscreen={}", lockscreen);
	}

	private void removeImageView() {
		log.debug("removeImageView mImageView={}", imageView);
		if (imageView != null) {
			try {
				frameLayout.removeView(imageView);
			} catch (Exception e) {
				log.error(LogOwner.liujianghui, e);
			}
			// Cleared even if removal failed, so the next buildImageView makes a fresh
			// placeholder.
			imageView = null;
		}
	}

	private void initHandler() {
		log.debug("initHandler");
		customLockScreen(false);
		// The timing statistic is keyed by the current lock id; onDetachedFromWindow ends it under
		// the same key.
		StatisticData statData = UaStatistics.currentMap().put("id",
				LockScreenSettings.getLockId());
		UaStatistics.log(StatsEvent.lockscreen_timing, statData, true);
		log.debug("initHandler end");
	}

	@Override
	public void customLockScreen(boolean secure) {
		try {
			log.debug("customLockScreen start. hide={}", secure);

			// Only the placeholder and the showing flag are set now; the keyguard view is built
			// 200 ms later on the scheduler, outside this catch.
			buildImageView();
			AppContext.getLockScreenProvider().setShowing(true);
			TaskScheduler.getInstance().schedule(new Runnable() {

				@Override
				public void run() {
					buildKeyguard(null);
				}
			}, 200L);

		} catch (Throwable e) {
			log.error(LogOwner.liujianghui, e);
		}
		log.debug("customLockScreen end. hide={}", secure);
	}

	@Override
	public Object handleCommonEvent(String event, Object... args) {
		// args must hold at least one element, as args[0] is logged before the event is checked.
		// Only set_keyguard_status with "in" or "out" acts, and null is always returned.
		log.debug("handleCommonEvent key={}, value={}", event, args[0]);
		if ("set_keyguard_status".equals(event)) {
			if ("in".equals(args[0])) {
				initHandler();
			} else if ("out".equals(args[0])) {
				setKeyguardStatus(false);
			}
		}

		return null;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		return null;
	}

	@Override
	public void onAttachedToWindow() {
		log.debug("onAttachedToWindow");
		// touchFrame is created here, or at a screen-on that comes first. It must exist before
		// setKeyguardStatus, onScreenTurnedOff or unbindView run.
		touchFrame = AppContext.getLockScreenProvider().createTouchFrame();
		initHandler();

	}

	@Override
	public void onDetachedFromWindow() {
		log.debug("onDetachedFromWindow");
		StatisticData statData = UaStatistics.currentMap().put("id",
				LockScreenSettings.getLockId());
		UaStatistics.endTiming(StatsEvent.lockscreen_timing, statData);
		// Needs frameLayout still set. The placeholder is cleared before frameLayout is nulled,
		// because removeImageView reads it.
		frameLayout.removeAllViews();
		log.debug("onDetachedFromWindow middle");
		removeImageView();
		contentView = null;
		frameLayout = null;
		AppContext.getScreenStateManager().setState(1);
		log.debug("onDetachedFromWindow end");
	}

	@Override
	public void onHide(final boolean hide) {
		log.debug("onHide " + hide);
		TaskScheduler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				// touchFrame is checked when the posted task runs, since it may not exist yet.
				if (hide) {
					if (touchFrame != null) {
						touchFrame.setSurfaceVisibility(View.GONE);
					}
				} else {
					if (touchFrame != null) {
						touchFrame.setSurfaceVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@Override
	public void onScreenTurnedOff() {
		log.debug("onScreenTurnedOff");
		AppContext.getRenderHost().pauseModule(null);
		AppContext.getScreenStateManager().setState(4);
		touchFrame.pause();
	}

	@Override
	public void onScreenTurnedOn() {
		log.debug("onScreenTurnedOn");
		// Without a current module, screen-on does nothing. With no touch frame one is created and
		// the whole handler is initialised again.
		if (AppContext.getRenderHost().getRenderEngine() != null) {
			if (touchFrame == null) {
				touchFrame = AppContext.getLockScreenProvider().createTouchFrame();
				initHandler();
			} else {
				touchFrame.resume();
			}
			AppContext.getRenderHost().resumeModule(null);
		}

		log.debug("onScreenTurnedOn end");
	}

	@Override
	public void onVisibilityChanged(View changedView, int visibility) {
		log.debug("onVisibilityChanged visibility={}", visibility);
	}

	@Override
	public void setKeyguardHostView(FrameLayout hostView) {
		// Must be set before attach or customLockScreen, both of which add views to it.
		frameLayout = hostView;
	}

	@Override
	public void unbindView() {
		log.debug("unbindView");
		setKeyguardStatus(false);
		log.debug("unbindView end");
		// Posted after the status change; it reads frameLayout and contentView when it runs. A
		// detach in between has already removed every view and cleared frameLayout.
		TaskScheduler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (frameLayout != null)
					frameLayout.removeView(contentView);
				contentView = null;
			}
		});
	}
}
