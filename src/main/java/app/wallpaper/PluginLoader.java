/*
 * Finds plugin packages in two ways: by walking a directory tree for .apk and .vly archives, and
 * by asking the PackageManager for installed services of the action "com.selrorix.plugin.card".
 * Each package found goes through loadPluginPackage. There a Context wrapper is built whose
 * assets, resources and theme come from the plugin archive, and it is passed with the PackageInfo
 * to the subclass's install. The isModule flag picks the module package alone or every other
 * package. checkCompatible separately copies a bundled plugin from host assets to disk, once per
 * host version, and records that version in shared preferences.
 */
package app.wallpaper;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.selrorix.plugin.module.ModuleFactory;
import com.selrorix.plugin.module.impl.IModulePlugin;
import com.selrorix.plugin.module.tools.ShellProduct;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public abstract class PluginLoader implements PluginInstaller {
	private final Logger log = LoggerFactory.getLogger(PluginLoader.class);

	
	final Context context;

	
	public PluginLoader(Context context) {
		this.context = context;
	}

	/**
	 * 遍历apk文件做初始化的准备工作
	 * */
	private void scanApkDirectory(File dir, Context context,
			PackageManager pm, boolean isModule) {
		// listFiles returns null when the path is not a readable directory, and then nothing is
		// scanned.
		File[] apks = dir.listFiles();
		if (apks != null) {
			for (File f : apks) {
				if (f.isFile()
						&& (f.getName().endsWith(".apk") || f.getName()
								.endsWith(".vly"))) {
					String path = f.getAbsolutePath();
					log.info("apk:{} length:{}", path, f.length());
					// Files the PackageManager cannot parse return null and are skipped.
					PackageInfo pi = pm.getPackageArchiveInfo(path, PackageManager.GET_META_DATA);
					if (pi != null) {
						// Points sourceDir at the scanned file, so the asset path added below and
						// CardPlugin's apkPath both use this archive.
						pi.applicationInfo.sourceDir = path;
						loadPluginPackage(pi, isModule);
					}
				} else if (f.isDirectory()) {
					// Subdirectories are walked recursively with no depth limit.
					scanApkDirectory(f, context, pm,isModule);
				}
			}
		}
	}

	
	@Override
	public void copyPlugins(Context context, String dir, boolean isModule) {
		log.debug("findUnInstallApk dir={}, module={}", dir, isModule);
		PackageManager pm = context.getPackageManager();
		scanApkDirectory(new File(dir), context, pm, isModule);
	}

	
	
	@Override
	public void refresh(Context context, boolean isModule) {
		PackageManager pm = context.getPackageManager();
		Intent card = new Intent("com.selrorix.plugin.card");
		List<ResolveInfo> services = pm.queryIntentServices(card,
				PackageManager.GET_META_DATA);
		// A package that declares several matching services is loaded once per service.
		for (ResolveInfo service : services) {
			try {
				String name = service.serviceInfo.packageName;
				PackageInfo packageInfo = pm.getPackageInfo(name,
						PackageManager.GET_META_DATA);
				loadPluginPackage(packageInfo, isModule);
			} catch (Exception e) {
				log.error(LogOwner.liujianghui, e);
			}
		}
	}

	public void loadPluginPackage(PackageInfo packageInfo, boolean isModule) {
		if (null != packageInfo) {
			final String packageName = packageInfo.packageName;
			try {

				// load the plugin apk into its own AssetManager via the hidden addAssetPath
				AssetManager assetManager = AssetManager.class.newInstance();
				
				// The return value is used only in the debug log below.
				Object re = AssetManager.class
						.getDeclaredMethod("addAssetPath", String.class)
						.invoke(assetManager,
								packageInfo.applicationInfo.sourceDir);
				
				// build plugin resources with the host's display metrics and configuration
				Resources hostRes = context.getResources();
				// The constructor is looked up by the runtime classes of the host's display
				// metrics and configuration, and the plugin resources share both.
				Resources res = Resources.class.getConstructor(
						AssetManager.class, hostRes
								.getDisplayMetrics().getClass(),
						hostRes.getConfiguration().getClass())
						.newInstance(
								assetManager,
								hostRes.getDisplayMetrics(),
								hostRes.getConfiguration());
				
				Resources.Theme theme = res.newTheme();
				// Copies the host application's theme attributes into the plugin theme.
				theme.setTo(context.getApplicationContext().getTheme());
				
				log.debug("[loadAsset][asset={}][res={}][as={}][rt={}]",
						assetManager, res, res.getAssets(), (Integer) re);
				ContextWrapper contextWrapper = new ContextWrapper(this.context) {
					@Override
					public AssetManager getAssets() {
						return assetManager;
					}

					@Override
					public Resources getResources() {
						return res;
					}

					@Override
					public String getPackageName() {
						// The module package reports the host's package name; every other plugin
						// reports its own.
						return "com.selrorix.plugin.module".equals(packageName) ? PluginLoader.this.context
								.getPackageName() : packageInfo.packageName;
					}

					@Override
					public String getPackageResourcePath() {
						return packageInfo.applicationInfo.sourceDir;
					}

					@Override
					public Resources.Theme getTheme() {
						return theme;
					}

					@Override
					public Object getSystemService(String name) {
						if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
							LayoutInflater inflater = (LayoutInflater) super
									.getSystemService(name);
							// A cloned inflater resolves layouts and resources through this
							// wrapper instead of the host context.
							return inflater.cloneInContext(this);
						}

						return super.getSystemService(name);
					}

					@Override
					public ClassLoader getClassLoader() {
						IModulePlugin modulePlugin = ModuleFactory.getModulePlugin();
						// When a module plugin exists, its class loader is used for classes looked
						// up through this context.
						return modulePlugin != null ? modulePlugin.getClassLoader() : super.getClassLoader();
					}

					@Override
					public Context getApplicationContext() {
						return PluginLoader.this.context;
					}
				};

				// Installs only when the flag matches the package: the module package with
				// isModule true, any other package with isModule false.
				if (isModule == ("com.selrorix.plugin.module".equals(packageName))) {
					install(contextWrapper, packageInfo);
				}
			} catch (Exception e) {
				log.error(LogOwner.liujianghui, e);
			}
		}
	}

	@Override
	public synchronized boolean checkCompatible(String path, String name) {
		try {
			boolean status = true;
			long lStartTime = System.currentTimeMillis();
			SharedPreferences settings = context.getSharedPreferences(
					"selrorix_plugin",
					android.os.Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS
							: 0);
			String lastVersion = settings.getString(name, null);
			String currentVersion = AppContext.getStatusProvider()
					.getVersion();
			String lastPath = path + name;
			// If the host version recorded for this name is unchanged and the file still exists,
			// nothing is copied and true is returned.
			if (currentVersion.equals(lastVersion) && new File(lastPath).exists()) {
				return status;
			}
			Context contextWrapper = null;
			log.debug("ModuleFactory.getHostName() = {}",
					AppContext.getStatusProvider().getHostName());
			// In a shell product whose host name matches, assets come from that product's package
			// context. If creating it fails, contextWrapper stays null, every open below throws
			// and is caught, and the method returns false.
			if (ShellProduct.isShell()
					&& AppContext.getStatusProvider().getHostName()
							.equals(ShellProduct.getCurrentProductHostName())) {
				try {
					contextWrapper = context.createPackageContext(
							ShellProduct.getCurrentProductPackageName(),
							Context.CONTEXT_INCLUDE_CODE
									| Context.CONTEXT_IGNORE_SECURITY);
				} catch (Exception e) {
					log.error(LogOwner.liujianghui, e);
					contextWrapper = null;
				}
			} else {
				contextWrapper = context.getApplicationContext();
			}
			log.debug("contextWrapper = {}", contextWrapper);
			boolean compress = false;
			InputStream in = null;
			try {
				in = contextWrapper.getAssets().open(
						"fenrovel/plugin/" + name);
				compress = false;
			} catch (Exception e) {
				// fall back to the .vly and then the .vlz variant of an .apk plugin
				if (name.endsWith(".apk")) {
					try {
						// For "weather.apk" this tries "weather.vly" with compress true, then
						// "weather.vlz" with compress false.
						String bigName = name.substring(0, name.length() - 3)
								+ "vly";
						in = contextWrapper
								.getAssets()
								.open("fenrovel/plugin/" + bigName);
						compress = true;
					} catch (Exception e1) {
						try {
							String smallName = name.substring(0,name.length() - 3)+ "vlz";
							in = contextWrapper.getAssets().open("fenrovel/plugin/" + smallName);
							compress = false;
						} catch (Exception e2) {
						}
					}
				}
			}

			if (null != in) {
				log.info("copy plugin name:{}", name);
				// The copy goes to a timestamped temporary name and is renamed only after the copy
				// returns, so a copy that throws leaves lastPath as it was.
				String tmp = lastPath + ".tmp." + System.currentTimeMillis();
				FileUtils.copy(in, tmp, compress);
				FileUtils.rename(tmp, lastPath);
				log.info("length:{}", new File(lastPath).length());
				// The version is recorded only after a successful copy, so a failed copy is
				// retried on the next call.
				settings.edit().putString(name, currentVersion).commit();
				return status;

			} else {
				// None of the asset names opened, so only the elapsed time is logged and the
				// method returns false.
				long lCopyPluginEndTime = System.currentTimeMillis();
				log.debug("copyPlugin end time = {}",
						lCopyPluginEndTime - lStartTime);
			}
		} catch (Exception e) {
			log.error(LogOwner.liujianghui, e);
		}
		// Also reached after any exception in the lookup or the copy.
		return false;
	}
}
