/*
 * Serves a cover app as the lock screen by answering string commands in handleCoverApp, which
 * store, return or abandon a plug object, hold a handler object, build or tear down the
 * touch-frame lock view, and set sound and force-finish flags. Setup runs from the constructor and
 * again from onCreate after onDestroy has reset it: it registers receivers for media, package and
 * configuration broadcasts, fetches the AudioManager, then reads sound settings by reflection.
 * canPlaySound combines the system lock-sound setting with the master stream's mute state, and
 * playSound passes that decision and a decibel-derived volume to the render host. A single lock
 * screen handler field is replaced by createLockScreenHandler and cleared by the destroy methods
 * only on an identity match.
 */
package com.selrorix.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;

import com.selrorix.plugin.module.impl.ICoverAppHandler;
import com.selrorix.plugin.module.impl.ICoverAppPlug;

import java.lang.reflect.Method;

import app.wallpaper.ActivityCallbacks;
import app.wallpaper.AppContext;
import app.wallpaper.CoverAppSettingsReceiver;
import app.wallpaper.CoverAppStateReceiver;
import app.wallpaper.IntentHandler;
import app.wallpaper.LaunchSource;
import app.wallpaper.LockScreenLauncher;
import app.wallpaper.LockScreenSettings;
import app.wallpaper.LockerService;
import app.wallpaper.Logger;
import app.wallpaper.LoggerFactory;
import app.wallpaper.LogOwner;
import app.wallpaper.ServiceCallbacks;
import app.wallpaper.SyncTarget;

public class CoverAppProvider extends AbstractLockScreenProvider {
	Logger logger = LoggerFactory.getLogger(CoverAppProvider.class);
	/**
	 * Set by the create_cover_app_hanlder command and cleared only by a matching destroy;
	 * closeLockScreenActivity dereferences it, so it must be set before that call.
	 */
	private ICoverAppHandler coverAppHandler = null;
	private IntentHandler lockScreenHandler;
	/**
	 * Built in the constructor before registerReceiver runs, because registerReceiver registers
	 * this same instance for configuration changes.
	 */
	private BroadcastReceiver configurationReceiver;
	private CoverAppStateReceiver stateReceiver = null;
	private CoverAppSettingsReceiver packageReceiver = null;
	private AudioManager audioManager;
	/**
	 * Looked up by reflection in initSound; if a lookup fails the method fields stay null and
	 * masterStreamType keeps its default of 0.
	 */
	private Method getMasterStreamTypeMethod;
	private Method isStreamMuteMethod;
	private int masterStreamType;
	/**
	 * Linear gain derived in initSound from a decibel resource; for example -6 dB gives about 0.5.
	 */
	private float lockSoundVolume;
	/**
	 * Fallback key for the lock-sound system setting; initSound replaces it with the value of the
	 * Settings.System field when reflection can read it.
	 */
	private String soundsEnabledSetting = "lockscreen_sounds_enabled";
	ICoverAppPlug coverAppPlug = null;
	/**
	 * Guards the setup shared by the constructor and onCreate; onDestroy resets it so a later
	 * onCreate repeats setup.
	 */
	private boolean providerInitialized = false;

	public CoverAppProvider() {
		this.configurationReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				logger.debug("mConfigurationChangeBroadcastReceiver intent={}", intent.toUri(0));
				// Only a configuration change carrying the font_changed extra drops the plug;
				// other configuration changes keep it.
				if ("android.intent.action.CONFIGURATION_CHANGED".equals(intent.getAction()) && intent.getBooleanExtra("android.intent.extra.configuration.font_changed", false)) {
					clearPlug(coverAppPlug);
				}
			}
		};
		// Field initializers have run, so this flag is false here and setup always runs on
		// construction; the AudioManager must be fetched before initSound, which invokes
		// getMasterStreamType on it.
		if (!providerInitialized) {
			registerReceiver();
			audioManager = (AudioManager) AppContext.getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			initSound();
			providerInitialized = true;
		}
	}

	@Override
	public boolean hideLockScreen() {
		return super.hideLockScreen();
	}

	@Override
	public boolean hasCoverApp() {
		return true;
	}

	private boolean canPlaySound() {
		logger.debug("canPlaySound 111");
		logger.debug("canPlaySound 222");
		// The setting defaults to 1 when absent, and only the exact value 1 counts as enabled, so
		// 0 or any other number returns false without touching audio.
		int soundsEnabled = Settings.System.getInt(AppContext.getContext().getApplicationContext().getContentResolver(), soundsEnabledSetting, 1);
		boolean soundEffectsEnabled = soundsEnabled == 1;
		if (soundEffectsEnabled) {
			try {
				logger.debug("canPlaySound 333 mIsStreamMuteMethod={}, mAudioManager={}, mMasterStreamType={}", isStreamMuteMethod, audioManager, masterStreamType);
				// When the reflected mute method or the AudioManager is missing, or the invocation
				// throws, control falls through to return true, so sound is allowed by default.
				if (isStreamMuteMethod != null && audioManager != null) {
					// Queries the master stream type read in initSound; a muted master stream
					// yields false.
					boolean isMasterStreamMute = (Boolean) isStreamMuteMethod.invoke(audioManager, masterStreamType);
					boolean canPlay = !isMasterStreamMute;
					logger.debug("canPlaySound 444 canPlay={}", canPlay);
					return canPlay;
				}
			} catch (Exception e) {
				logger.error(LogOwner.zhangbo, e);
			}
			logger.debug("canPlaySound true");
			return true;
		}
		return false;
	}

	private int getResId(Context context, String name) {
		// The name is fully qualified as package:type/entry, so package and type arguments are
		// null; getIdentifier returns 0 when no such resource exists.
		return context.getResources().getIdentifier(name, null, null);
	}

	private void initSound() {
		try {
			// LOCKSCREEN_SOUNDS_ENABLED is a static field, so the instance passed to get is not
			// used for the lookup.
			Class<?> settings = Class.forName("android.provider.Settings$System");
			if (settings != null) {
				Object settingsInstance = settings.newInstance();
				soundsEnabledSetting = settings.getField("LOCKSCREEN_SOUNDS_ENABLED").get(settingsInstance).toString();
			}
			// Any failure in this block skips the remaining reflective steps and leaves their
			// fields at their previous values.
			getMasterStreamTypeMethod = AudioManager.class.getMethod("getMasterStreamType");
			isStreamMuteMethod = AudioManager.class.getMethod("isStreamMute", int.class);
			masterStreamType = (Integer) getMasterStreamTypeMethod.invoke(audioManager);
		} catch (Exception e) {
			logger.error(LogOwner.zhangbo, e);
		}
		// Converts decibels to linear amplitude as 10^(dB/20); for example a resource value of -20
		// gives 10^(-1) = 0.1, and 0 gives 1.0.
		lockSoundVolume = (float) Math.pow(10, AppContext.getContext().getApplicationContext().getResources()
				.getInteger(getResId(AppContext.getContext().getApplicationContext(), "android:integer/config_lockSoundVolumeDb")) / 20.0F);
		logger.debug("initSound mLockSoundVolume={}, mMasterStreamType={}", lockSoundVolume, masterStreamType);
	}

	final void clearPlug(ICoverAppPlug plug) {
		logger.debug("clearPlug");
		// Acts only when the given plug is the one currently held, so a stale reference cannot
		// abandon a newer plug; abandon runs before the field is cleared.
		if (coverAppPlug != null && coverAppPlug == plug) {
			logger.debug("clearPlug running");
			coverAppPlug.abandon();
			coverAppPlug = null;
		}
	}

	private void createCoverAppHanlder(Object object) {
		logger.debug("createCoverAppHanlder");
		this.coverAppHandler = (ICoverAppHandler) object;
	}

	private void destroyCoverAppHanlder(Object object) {
		// Identity check: a destroy for an old handler leaves a newer one in place.
		if (this.coverAppHandler == object) {
			logger.debug("destroyCoverAppHanlder");
			this.coverAppHandler = null;
		}
	}

	private void destroyLockView() {
		logger.debug("destroyLockView");
		// The touch frame is stopped before the base class discards it; with no frame nothing
		// happens.
		if (this.getTouchFrame() != null) {
			this.getTouchFrame().stop();
			logger.debug("destroyLockView 111");
			destroyTouchFrame();

		}
	}

	private View getLockBaseView() {
		logger.debug("getLockBaseView");
		// Creates a fresh touch frame through the base class and builds its view for the current
		// lock id.
		return createTouchFrame().createView(AppContext.getContext(), false, LockScreenSettings.getLockId());
	}

	private void playSound() {
		try {
			// When allowed, the render host gets sound on and a volume of lockSoundVolume times
			// 100, so 0.1 becomes 10; an exception ends the same way as a false result, with sound
			// disabled.
			if (canPlaySound()) {
				logger.debug("playSound yeah mLockSoundVolume={}", lockSoundVolume);
				AppContext.getRenderHost().setSoundEnabled(true);
				AppContext.getRenderHost().setVolume(lockSoundVolume * 100);
				return;
			}
		} catch (Exception e) {
			logger.error(LogOwner.liujianghui, e);
		}
		logger.debug("playSound no");
		AppContext.getRenderHost().setSoundEnabled(false);
	}

	private void setNeedPlayLockSound(Object object) {
		// Only logs the value; no state is kept.
		logger.debug("setNeedPlayLockSound mNeedPlayLockSound={}", object);
	}

	private boolean providerStatus() {
		logger.debug("providerStatus");
		// True when either the lock screen provider or the navigator reports itself enabled.
		if (AppContext.getLockScreenProvider().isEnable() || AppContext.getNavigator().isEnable()) {
			return true;
		}
		logger.debug("providerStatus return false");
		return false;
	}

	@Override
	public IntentHandler createLockScreenHandler() {
		logger.debug("createLockScreenActivityHandler");
		// The current handler, possibly null, is passed to the launcher and its result replaces
		// the stored handler.
		this.lockScreenHandler = LockScreenLauncher.createLockScreen(this.lockScreenHandler);
		return this.lockScreenHandler;
	}

	@Override
	public boolean destroyLockScreenActivityHandler(ActivityCallbacks handler) {
		// The stored handler, not the argument, is tested for ActivityCallbacks; the argument is
		// then cast to IntentHandler and cleared only if it is the stored instance.
		if (this.lockScreenHandler instanceof ActivityCallbacks) {
			return this.destroyLockScreenHandler(((IntentHandler) handler));
		}
		return false;
	}

	@Override
	public boolean destroyLockScreenHandler(IntentHandler handler) {
		boolean result = false;
		// Identity comparison; returns true only when the stored handler was actually cleared.
		if (this.lockScreenHandler == handler) {
			this.lockScreenHandler = null;
			result = true;
		}
		return result;
	}

	@Override
	public ICoverAppHandler getCoverAppHandler() {
		logger.debug("getCoverAppHandler coverAppHandler!=null ? {}", this.coverAppHandler != null);
		return this.coverAppHandler;
	}

	@Override
	public ActivityCallbacks getLockScreenActivityHandler() {
		// Null when the stored handler does not implement ActivityCallbacks, including when no
		// handler is held.
		if (this.lockScreenHandler instanceof ActivityCallbacks) {
			return (ActivityCallbacks) this.getLockScreenHandler();
		}
		return null;
	}

	@Override
	public String getLockScreenActivityName() {
		return "com.selrorix.coverapp.CoverAppActivity";
	}

	@Override
	public IntentHandler getLockScreenHandler() {
		return lockScreenHandler;
	}

	@Override
	public ServiceCallbacks getLockerServiceHandler() {
		// A new LockerService is created on every call.
		return new LockerService();
	}

	@Override
	public Object handleCoverApp(Object object, String handle) {
		logger.debug("handleCoverAppPlug handle={}", handle);
		// Unknown commands and the setter-style commands return null; the load, view, flag and
		// key-event queries return a value.
		if ("save_cover_app_plug".equals(handle)) {
			// Replaces the stored plug with the object, which must be an ICoverAppPlug or the cast
			// throws.
			coverAppPlug = (ICoverAppPlug) object;
			return null;
		}
		if ("clear_cover_app_plug".equals(handle)) {
			// Passes the current plug, so clearPlug's identity check matches and the plug is
			// abandoned if one is held.
			clearPlug(coverAppPlug);
			return null;
		}
		if ("load_cover_app_plug".equals(handle)) {
			return coverAppPlug;
		}
		if ("create_cover_app_hanlder".equals(handle)) {
			createCoverAppHanlder(object);
			return null;
		}
		if ("destroy_cover_app_hanlder".equals(handle)) {
			destroyCoverAppHanlder(object);
			return null;
		}
		if ("get_cover_app_lock_view".equals(handle)) {
			return getLockBaseView();
		}

		if ("set_need_play_lock_sound".equals(handle)) {
			setNeedPlayLockSound(object);
			return null;
		}
		if ("cover_app_play_sound".equals(handle)) {
			playSound();
			return null;
		}
		if ("get_flag_force_finish_lock".equals(handle)) {
			return isForceFinishLockscreen();
		}
		if ("set_flag_force_finish_lock".equals(handle)) {
			// The object must be a non-null Boolean; the cast and unboxing throw otherwise.
			setForceFinishLockscreen(((Boolean) object));
			return null;
		}
		if ("destroy_view_when_unlock".equals(handle)) {
			destroyLockView();
			return null;
		}
		if ("is_need_use_key_event".equals(handle)) {
			return providerStatus();
		}
		return null;
	}

	@Override
	public boolean isRelyActivity(boolean isRelyActivity) {
		return true;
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
	public boolean unlock(Intent intent) {
		logger.debug("unlock");
		sendSyncModule(intent, SyncTarget.sync_process, LaunchSource.lockscreen, "unlock");
		// The sync request is sent first; the result only reports whether a lock screen handler is
		// currently held.
		return this.getLockScreenHandler() != null;
	}

	private void registerReceiver() {
		logger.debug("registerReceiver");
		// When no registration is needed, all three receivers stay unregistered and the state and
		// package receiver fields stay null, which onDestroy relies on.
		if (!AppContext.getStatusProvider().needRegisterReceiver()) {
			return;
		}

		stateReceiver = new CoverAppStateReceiver(this);
		IntentFilter stateFilter = new IntentFilter();
		stateFilter.addAction("android.intent.action.MEDIA_MOUNTED");
		stateFilter.addAction("android.intent.action.MEDIA_REMOVED");
		stateFilter.addAction("android.intent.action.MEDIA_SHARED");
		// Media broadcasts carry a file data URI, so the filter needs the file scheme to match
		// them.
		stateFilter.addDataScheme("file");
		AppContext.getContext().registerReceiver(stateReceiver, stateFilter);

		packageReceiver = new CoverAppSettingsReceiver(this);
		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
		packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		packageFilter.addAction("android.intent.action.PACKAGE_INSTALL");
		packageFilter.addAction("android.intent.action.PACKAGE_REPLACED");
		// Package broadcasts carry a package URI, hence the package scheme.
		packageFilter.addDataScheme("package");
		AppContext.getContext().registerReceiver(packageReceiver, packageFilter);
		IntentFilter configFilter = new IntentFilter();
		// Configuration changes carry no data URI, so this filter declares no scheme.
		configFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
		AppContext.getContext().registerReceiver(configurationReceiver, configFilter);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		logger.debug("onCreate initProvider={}", providerInitialized);
		if (!providerInitialized) {
			registerReceiver();
			audioManager = (AudioManager) AppContext.getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			initSound();
			providerInitialized = true;
		}
	}

	@Override
	public void onStart(Intent intent) {
		super.onStart(intent);
		logger.debug("onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		logger.debug("onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logger.debug("onDestroy");
		// Each receiver is unregistered only if registerReceiver created it; a non-null
		// packageReceiver also shows the configuration receiver was registered, since both happen
		// in the same pass.
		if (stateReceiver != null) {
			AppContext.getContext().unregisterReceiver(stateReceiver);
		}
		if (packageReceiver != null) {
			AppContext.getContext().unregisterReceiver(packageReceiver);
		}
		if (configurationReceiver != null && packageReceiver != null) {
			AppContext.getContext().unregisterReceiver(configurationReceiver);
		}
		// Unregistered now: the next onCreate registers them again.
		stateReceiver = null;
		packageReceiver = null;
		providerInitialized = false;
	}

	@Override
	public void closeLockScreenActivity() {
		logger.debug("closeLockScreenActivity");
		// Requires a handler from create_cover_app_hanlder; with none the call fails on null.
		getCoverAppHandler().unlockCoverApp();
	}
}
