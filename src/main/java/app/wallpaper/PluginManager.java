/*
 * Keeps the registry of card and event plugins and decides which card is current. Cards come from
 * the built-in default, from ApkPlugin wrappers and from packages the PluginLoader installs; each
 * passes through registerPlugin, which refuses a package whose card is already loaded and keeps
 * the higher version in cardPlugins, plus eventPlugins for metadata keys marked "event". Service
 * event plugins are found lazily by getEvent. onCreate must run first, since it builds the
 * installer that copyApks uses.
 */
package app.wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.selrorix.plugin.card.impl.ICard;
import com.selrorix.plugin.card.impl.IEvent;
import com.selrorix.plugin.card.impl.action.IActionMap;
import com.selrorix.plugin.module.ModuleFactory;
import com.selrorix.plugin.module.impl.IModulePlugin;
import com.selrorix.plugin.module.tools.ShellProduct;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plugin Finder. hold a map of <package_name, plugin> find specific plugin and install plugin
 * 
 */
@SuppressLint("NewApi")
public class PluginManager extends ModuleBase implements CardHost, PluginFactory {

	static Logger log = LoggerFactory.getLogger(PluginManager.class);
	// package_name, plugin
	private final EventData cardPlugins = new EventData();
	private final EventData eventPlugins = new EventData();
	/**
	 * Set by loadCard to the plugin whose card was chosen, which may be the default rather than
	 * the requested one.
	 */
	private LoadedPlugin currentPlugin;
	private LoadedPlugin extPlugin;
	private ICard card;

	// package_name, version of loaded cards
	private final Map versions = new HashMap();

	private PluginInstaller installer;

	/**
	 * Actions already queried by getEvent, so each service query runs once even when it finds
	 * nothing.
	 */
	private final Set loadedEvents = new HashSet();

	/**
	 * Wraps every service answering the action in a ServicePlugin keyed by that action, carrying
	 * the package's versionCode. A package whose lookup fails is logged and skipped, so the rest
	 * still register.
	 */
	private void registerServices(Context context, String action) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(action);

		List<ResolveInfo> services = pm.queryIntentServices(intent, PackageManager.GET_SERVICES);
		for (ResolveInfo s : services) {
			try {
				String pack = s.serviceInfo.packageName;
				PackageInfo p = pm.getPackageInfo(pack, PackageManager.GET_META_DATA);
				int version = p.versionCode;
				ServicePlugin e = new ServicePlugin(pack, action, version, p.applicationInfo.sourceDir);
				addPlugin(action, eventPlugins, e);
			} catch (Exception e) {
				log.error(LogOwner.liujianghui, e);
			}
		}
	}

	/**
	 * add plugin for specific key. if not exist or card_version big high than old card_version , it will
	 * 
	 * @param name
	 *            . name: package name or subtype name
	 * @param plugin
	 *            . plugin
	 */
	private boolean addPlugin(String name, EventData map, final LoadedPlugin plugin) {
		// Keeps the newer plugin only: with version 110 stored, a new 110 is refused and 111
		// replaces it. A refused plugin has no version recorded.
		LoadedPlugin old = (LoadedPlugin) map.get(name);
		if (old != null) {
			log.debug("Wren new card_version() = {},old card_version() = {}", plugin.getVersion(), old.getVersion());
			if (plugin.getVersion() <= old.getVersion()) {
				return false;
			}
		}
		map.put(name, plugin);
		Context pluginContext = plugin.getContext();
		log.info("add name:{} plugin:{} path:{} size:{}", name, plugin, pluginContext != null ? pluginContext.getPackageResourcePath() : null, map.size());

		if (AppContext.getStatusProvider().shouldRecordPluginVersion()){
			TaskScheduler.getInstance().submit(new Runnable() {
				@Override
				public void run() {
					SelrorixPluginVersionPrefs selrorixPluginVersionPrefs = SelrorixPluginVersionPrefs.create();
					selrorixPluginVersionPrefs.putPluginVersion(plugin.getPackageName(), plugin.getVersion());
				}
			});
		}
		
		return true;
	}

	/**
	 * register plugin. Whenever a new plugin is installed.
	 */
	private boolean registerPlugin(LoadedPlugin plugin, Bundle meta) {
		if (plugin == null) {
			return false;
		}
		// versions holds only packages whose cards loadCard has handed out.
		Integer old = (Integer) versions.get(plugin.getPackageName());
		log.info("name:{} v1:{} v2:{}", plugin.getPackageName(), old, plugin.getVersion());
		if (old != null) {
			// A newer version of an already loaded package cannot replace it in place; in the main
			// process the app is asked to shut down gracefully, and in every case the plugin is
			// not registered.
			if (old < plugin.getVersion()) {
				// kill
				if (AppContext.getStatusProvider().isMainProcess()) {
					log.debug("Wren forceKill");
					AppContext.getSuicideManager().onKillGracefully();
				}
			}
			return false;
		}

		if (meta != null) {
			Set<String> keys = meta.keySet();
			for (String key : keys) {
				Object value = meta.get(key);
				// A metadata entry whose value is "event" registers the same plugin as the event
				// plugin for that key, in addition to its card entry.
				if ("event".equals(value)) {
					log.debug("Wren addPlugin");
					addPlugin(key, eventPlugins, plugin);
				}
			}
		}

		// The return value reflects only the card entry, not any event entries added above.
		return addPlugin(plugin.getPackageName(), cardPlugins, plugin);
	}

	private void scheduleModuleStatistics(){
		
		TaskScheduler.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				SelrorixPluginVersionPrefs selrorixPluginVersionPrefs = new SelrorixPluginVersionPrefs();
				int modulePluginVersion = selrorixPluginVersionPrefs.getModuleVersionCode();				

				IModulePlugin modulePlugin = ModuleFactory.getModulePlugin();
				if (modulePlugin != null) {
					int module_version_code = modulePlugin.module_version();
					if (modulePluginVersion != module_version_code) {
						selrorixPluginVersionPrefs.setModuleVersionCode(module_version_code);
						// 0 counts as no earlier record: with stored 0 and current 5 the
						// preference becomes 5 and nothing is sent; with stored 4 and current 5 a
						// use_plugin event with the new id and version name is logged if the
						// plugin is running.
						if (modulePluginVersion != 0 && AppContext.isPluginRunning()) {
							StatisticData statisticData = UaStatistics.currentMap().put("id", module_version_code);
							statisticData.put("value", modulePlugin.module_version_name());
							UaStatistics.log(StatsEvent.use_plugin, statisticData);
						}
					}
					log.info("handleModuleVersionStatisticInfo modulePluginVersion = {}, currentModulePluginVersion = {}", modulePluginVersion, module_version_code);
				}
			}
		});
	}
	
	/**
	 * Looks up the requested card and an extra plugin, recording each found version in versions so
	 * registerPlugin refuses those packages later. An unknown package falls back to the default
	 * "andro" card registered in onCreate. If the resulting card differs from the current one, the
	 * old card is destroyed first; if neither is found, the previous card is returned unchanged.
	 */
	@Override
	public synchronized ICard loadCard(String package_name, String ext_name) {
		LoadedPlugin p = (LoadedPlugin) cardPlugins.get(package_name);
		extPlugin = (LoadedPlugin) cardPlugins.get(ext_name);
		log.info("package_name {} ext_name {} {} {}", package_name, ext_name, p, extPlugin);
		if (extPlugin != null) {
			versions.put(extPlugin.getPackageName(), extPlugin.getVersion());
		}
		if (p == null) {
			p = (LoadedPlugin) cardPlugins.get("com.selrorix.plugin.card.andro");
		}
		if (p != null) {
			versions.put(p.getPackageName(), p.getVersion());
			this.currentPlugin = p;
			ICard c = p.getCard();
			log.info("plugins size:{} package_name:{} card_version:{} current:{} card:{}", cardPlugins.size(), package_name, p.getVersion(), card, c);
			if (c != card) {
				releaseCard();
				card = c;
				log.info("change Card:{}", c);
			}
		}

		return card;
	}

	/**
	 * Cocos2d-x, live and pet wallpapers share the engine card, 3D wallpapers use e3d, and static
	 * or unmatched types fall back to andro.
	 */
	@Override
	public String getCardPackage(String type) {
		String targetPackage;
		if (WallpaperType.cocos2dx_wallpaper.matches(type)) {
			targetPackage = "com.selrorix.plugin.card.engine";
		} else if (WallpaperType.live_wallpaper.matches(type)) {
			targetPackage = "com.selrorix.plugin.card.engine";
		} else if (WallpaperType.selrorix_pet.matches(type)) {
			targetPackage = "com.selrorix.plugin.card.engine";
		} else if (WallpaperType.selrorix_3d_wallpaper.matches(type)) {
			targetPackage = "com.selrorix.plugin.card.e3d";
		} else if (WallpaperType.static_wallpaper.matches(type)) {
			targetPackage = "com.selrorix.plugin.card.andro";
		} else {
			targetPackage = "com.selrorix.plugin.card.andro";
		}
		return targetPackage;
	}

	public synchronized void releaseCard() {
		if (card != null) {
			card.onDestory();
			card = null;
		}
	}

	/**
	 * Wraps a built-in card as an ApkPlugin with no metadata; returns false when the package is
	 * already loaded or a plugin of equal or higher version exists.
	 */
	public boolean addCard(String packageName, ICard card) {
		LoadedPlugin plugin = new ApkPlugin(packageName, card);
		return registerPlugin(plugin, null);
	}

	@Override
	public ICard getCard() {
		return card;
	}

	/** get event by event name */
	@Override
	public IEvent getEvent(String event) {
		// "lock" becomes "com.selrorix.plugin.event.lock", used both as the service action and as the
		// map key.
		String pack = "com.selrorix.plugin.event." + event;
		if (!loadedEvents.contains(pack)) {
			registerServices(AppContext.getContext(), pack);
			loadedEvents.add(pack);
		}
		LoadedPlugin p = (LoadedPlugin) eventPlugins.get(pack);
		return p != null ? p.getEvent() : null;
	}

	@Override
	public LoadedPlugin getCurrentPlugin() {
		return currentPlugin;
	}

	@Override
	public void installApkFile(String apkFilePath) {
		// The copy is named by the current time in milliseconds, giving each install its own file
		// unless two run in the same millisecond.
		String dstFilePath = FilePaths.getPluginDir() + System.currentTimeMillis() + ".apk";
		try {
			FileUtils.copyFile(new File(apkFilePath), new File(dstFilePath));
			copyApks();

			Intent syncModuleIntent = new Intent();
			// Tells the sync process to run copyApks as well, through the "findUnInstallApk"
			// branch of receiveSyncModule.
			sendSyncModule(syncModuleIntent, SyncTarget.sync_process, "findUnInstallApk");

		} catch (IOException e) {
			log.error(LogOwner.liujianghui, e);
		}
	}

	@Override
	public LoadedPlugin getExtPlugin() {
		return extPlugin;
	}

	@Override
	public synchronized EventData getCardPlugins() {
		return cardPlugins;
	}

	@Override
	public void copyApks() {
		try {
			String pluginDir = FilePaths.getPluginDir();
			// false: the plugins other than the module plugin.
			installer.copyPlugins(this.getContext(), pluginDir, false);
		} catch (Exception e) {
			log.error(LogOwner.liujianghui, e);
		}

	}

	@Override
	public void startLockerService() {
		
		log.debug("talbot_startLockerService={}", AppContext.getLockScreenProvider().isEnable());
		Context context = AppContext.getContext();
		Intent intent = new Intent();
		intent.setPackage(context.getPackageName());

		// The real lockscreen targets the keyguard service class directly; otherwise the
		// configured locker service is started with extras describing the lockscreen module and
		// whether it is enabled.
		if (AppContext.getLockScreenProvider().isRealLockscreen()) {
			intent.setClassName(context, "com.android.keyguard.KeyguardService");
		} else {
			intent.setClassName(context, AppContext.getStatusProvider().getLockerServiceName());
			intent.putExtra("operation", "start_provider");
			intent.putExtra("module", ModuleName.lockscreen.name());
			intent.putExtra("enable", String.valueOf(AppContext.getLockScreenProvider().isEnable()));
			intent.putExtra("exist", "true");
		}

		ShortcutSender.send(intent);
	}

	@Override
	public ModuleName moduleName() {
		return ModuleName.plugin;
	}

	@Override
	public String getName() {
		return module();
	}

	@Override
	public RemoteBundleService createService(Context context, BinderKey binderKey) {
		return WallpaperManagerImpl.create(context, binderKey);
	}

	@Override
	public PluginImageLoader getImageLoader() {
		return null;
	}

	@Override
	public void onCreate() {
		// The installer must exist before copyApks below, and every package it installs goes
		// through registerPlugin with its metadata.
		installer = new PluginLoader(this.getContext()) {
			@Override
			public void install(Context context, PackageInfo p) {
				CardPlugin cp = new CardPlugin(context, p);
				registerPlugin(cp, p.applicationInfo.metaData);
			}
		};

		// Registering the default card first gives loadCard its fallback, and later plugins for
		// the same package then need a higher version than 110.
		this.addCard("com.selrorix.plugin.card.andro", new DefaultCard());

		// refresh installed plugins unless this is a release build
		ReleaseStage releaseStage = AppContext.getStatusProvider().getStage();
		if (releaseStage != ReleaseStage.release) {
			installer.refresh(this.getContext(), false);
		}

		String pluginDir = FilePaths.getPluginDir();

		log.info("copy apk dir:{}, current_module_version={}, shellproduct={}", pluginDir, AppContext.getStatusProvider().getModuleVersion(), ShellProduct.isShell());

		if (AppContext.getLockScreenProvider().isRealLockscreen()) {
			installer.checkCompatible(pluginDir, "selrorix-card-engine.vly");
		} else {
			installer.checkCompatible(pluginDir, "selrorix-card-engine.apk");
		}
		installer.checkCompatible(pluginDir, "selrorix-card-ext.apk");

		copyApks();

		// With the engin_fast switch on in the main process, the engine card's engine is built
		// ahead of the first view.
		if (FeatureSwitch.engin_fast.isEnabled() && AppContext.getStatusProvider().isMainProcess()) {
			LoadedPlugin plugin = (LoadedPlugin) cardPlugins.get("com.selrorix.plugin.card.engine");
			if (plugin != null) {
				plugin.getCard().onCreateEngine();
			}
		}
		
		scheduleModuleStatistics();
	}

	@Override
	public void receiveSyncModule(Intent intent, String from, String action) {
		// findUnInstallApk re-runs copyApks in this process; plugin_copied_finished passes the
		// parceled action map to the wallpaper state as a request from another app client, logging
		// any failure.
		if ("findUnInstallApk".equals(action)) {
			copyApks();
		} else if ("plugin_copied_finished".equals(action)) {
			log.info("plugin_copied_finished");
			Bundle extras = intent.getExtras();
			IActionMap actionMap = extras.getParcelable("plugin_copied_finished_process_sync_actionmap");
			try {
				AppContext.getWallpaperState().handleClientAction(BinderKey.from_other_app_client.name(), actionMap);
			} catch (Exception e) {
				log.error(LogOwner.liujianghui, "e = {}", e);
			}
		}
	}
}
