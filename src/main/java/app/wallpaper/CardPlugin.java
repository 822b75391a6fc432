/*
 * Wraps one plugin package: the constructor records its package data and creates private
 * per-plugin dex and native-library directories, and getEvent later builds a DexClassLoader over
 * the apk, instantiates the entry class named in applicationInfo.className and caches it. The
 * loader pulls native libraries out of the apk, or out of the current plugin's apk, into libDir on
 * demand. It hands classes of the shared card interface package to the host's loader.
 * createClassLoader, getEvent and getCard are synchronized on the instance, so the loader and the
 * event are built at most once at a time.
 */
package app.wallpaper;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.selrorix.plugin.card.impl.ICard;
import com.selrorix.plugin.card.impl.IEvent;
import com.selrorix.plugin.module.tools.ShellProduct;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CardPlugin extends PluginBase {
	Logger log = LoggerFactory.getLogger(CardPlugin.class);
	
	final String apkPath;
	final String libDir;
	
	private final Context context;
	private final String packageName;
	private final String className;

	/**
	 * Part of both directory names, so each plugin version gets its own dex and lib directories.
	 */
	private int versionCode;
	
	private final String dexDir;
	/**
	 * Stays null until the first getEvent call, then is reused for every later load.
	 */
	private ClassLoader classLoader;

	/**
	 * Left null after a failed load, so the next getEvent call tries again.
	 */
	private IEvent event;

	public CardPlugin(Context context, PackageInfo info) {
		this.context = context;

		this.packageName = info.packageName;
		this.className = info.applicationInfo.className;
		this.apkPath = info.applicationInfo.sourceDir;
		this.versionCode = info.versionCode;
		log.info("apkPath:{} className:{}", apkPath, className);

		String separater = "/";
		// For package com.selrorix.plugin.card.weather at version 3 this yields
		// "/<tag>_weather_3/", where <tag> is whatever getTag returns.
		String path = separater + getTag() + "_"
				+ packageName.replaceAll("com.selrorix.plugin.card.", "") + "_" + versionCode + separater;
		File dir = new File(context.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath() + path);
		dir.mkdirs();
		this.dexDir = dir.getAbsolutePath();

		File subDir = new File(context.getDir("lib", Context.MODE_PRIVATE).getAbsolutePath() + path);
		subDir.mkdirs();
		this.libDir = subDir.getAbsolutePath();
	}

	
	private synchronized ClassLoader createClassLoader() {
		if (null == this.classLoader) {
			// The parent is the system class loader, not the host's, so host classes are reached
			// only through the fallback in loadClass below.
			this.classLoader = new DexClassLoader(apkPath, dexDir,libDir, ClassLoader.getSystemClassLoader()) {
				// Opened lazily on first lookup and kept open for later findLibrary calls.
				private ZipFile zipFile;
				private ZipFile extZipFile;

				@Override
				public String findLibrary(String name) {
					String path = null;
					if (ShellProduct.isShell()){
						 log.debug("findLibrary in keyguard");
						 path = super.findLibrary(name);
					} else {
						String libPath = libDir + "/" + System.mapLibraryName(name);
						log.debug("findLibrary libDir={}, apkPath={}", libDir, apkPath);
						// extract the native library from the apk, or from the current plugin's apk
						if (!(new File(libPath).exists())||apkPath.startsWith("/data/app/")) {
							try {
								boolean findLibary = false;
								String cpuAbi = CpuUtils.getCpuAbi();
								log.info("find name:{} cpuABI:{}", libPath, cpuAbi);
								//如果平台的cpu abi是armeabi-v7A，关联的目录应该是lib/armeabi;
								if (cpuAbi.startsWith("armeabi")){
									cpuAbi = "armeabi";
								}
								// With name "foo" on armeabi-v7a this becomes
								// "lib/armeabi/libfoo.so", and libPath ends in "/libfoo.so".
								String soName = "lib/" + cpuAbi + "/" + System.mapLibraryName(name);
				                if (zipFile == null) {
				                    zipFile = new ZipFile(apkPath);
								}
				                ZipEntry soZipEntry = zipFile.getEntry(soName);
				                log.info("findLibary soName:{} entry:{} libPath:{}", soName, soZipEntry, libPath);
				                if (soZipEntry != null) {
				                    FileUtils.copy(zipFile.getInputStream(soZipEntry), libPath);
				                    findLibary = true;
								}
				                
								if (!findLibary) {  
									LoadedPlugin currentPlugin = AppContext.getPluginManager().getCurrentPlugin();
									// This plugin's own apk was searched just above, so the second
									// search is skipped when it is the current plugin.
									if (currentPlugin != null && currentPlugin!=CardPlugin.this) {
										if (extZipFile == null) {
											extZipFile = new ZipFile(currentPlugin.getApkPath());
										}
										soZipEntry = extZipFile.getEntry(soName);
										log.info("findLibary ext path:{}", soName);
										if (soZipEntry != null) {
											FileUtils.copy(extZipFile.getInputStream(soZipEntry), libPath);
											findLibary = true;
										}
									}
								}
								if (findLibary) {
									path = libPath;
								} else {
									log.debug("so no found return system path");
									// Neither apk holds the entry, so the standard DexClassLoader
									// lookup decides.
									path = super.findLibrary(name);
								}
							} catch (Exception e) {
								log.error(LogOwner.liujianghui, e);
								path = libPath;
							}
						} else {
							path = libPath;
						}
					}
					return path;
				}

				@Override
				public Class loadClass(String className)
						throws ClassNotFoundException {
					Class clazz = null;
					if (className.startsWith("com.selrorix.plugin.card.impl.")) {
						// Interface types must come from the host's loader, so the classes the
						// plugin implements are the same Class objects the host casts to in
						// getEvent.
						clazz = getClass().getClassLoader().loadClass(className);
					} else {
						try {
							clazz = super.loadClass(className);
						} catch (Exception e) {
							// Classes the system parent and the apk both lack are taken from the
							// host's loader.
							clazz = getClass().getClassLoader().loadClass(className);
						}
					}

					log.info("name:{} loader:{}", className, clazz.getClassLoader().getClass());
					return clazz;
				}

			};
		}
		return this.classLoader;
	}

	@Override
	public String getApkPath() {
		return apkPath;
	}

	@Override
	public String getPackageName() {
		return packageName;
	}

	@Override
	public synchronized ICard getCard() {
		IEvent card = getEvent();
		return card instanceof ICard ? (ICard) card : null;
	}

	@Override
	public synchronized IEvent getEvent() {
		IEvent result = null;
		try {
			if (this.event == null) {
				ClassLoader loader = createClassLoader();
				Class cls = loader.loadClass(className);
				// For this package the entry class is paired with a service class from the same
				// apk inside an EngineCard. On this path onCreate is not called, and
				// createClassLoader returns the same cached loader.
				if (packageName.equals("com.selrorix.plugin.card.xiaoni")) {
					CardEventImpl xiaoniImpl = (CardEventImpl) cls.newInstance();
					ClassLoader loader1 = createClassLoader();
					Class cls_service_impl = loader1.loadClass("com.ibimuyu.lockscreen.meizu.LockscreenServiceImpl");
					ServiceImpl service_impl = (ServiceImpl) cls_service_impl.newInstance();
					result = this.event = new EngineCard(xiaoniImpl,service_impl);				
				} else {
					result = this.event = (IEvent) cls.newInstance();
					result.onCreate(this);
				}
			} else
				result = this.event;

		} catch (Throwable e) {
			log.error(LogOwner.liujianghui, apkPath, e);
			result = null;
		}
		return result;
	}

	@Override
	public int getVersionCode() {
		return versionCode;
	}

	@Override
	public Context getContext() {
		return context;
	}

}
