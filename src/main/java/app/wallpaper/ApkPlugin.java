/*
 * Wraps a card built into the host app as a plugin, using the host's own APK path and a fixed
 * version of 110. The constructor creates private dex and lib subdirectories named from the tag
 * and the package name. findLibrary resolves native libraries: in a shell product it defers to the
 * base lookup, otherwise it extracts the library for the device ABI from the APK into the lib
 * directory, reusing one ZipFile across calls.
 */
package app.wallpaper;

import android.content.Context;

import com.selrorix.plugin.card.impl.ICard;
import com.selrorix.plugin.card.impl.IEvent;
import com.selrorix.plugin.module.tools.ShellProduct;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkPlugin extends PluginBase {

	private Logger log = LoggerFactory.getLogger(ApkPlugin.class);

	final private String packageName;
	final private ICard card;

	private final String apkPath;
	private final String dexDir;
	private final String libDir;
	private final Context context;
	private ZipFile zipFile;

	protected ApkPlugin(String packageName, ICard card) {
		this.packageName = packageName;
		this.card = card;

		context = AppContext.getContext();
		apkPath = AppContext.getContext().getApplicationInfo().sourceDir;
		// replaceAll takes a regex, where each dot matches any character.
		// "com.selrorix.plugin.card.andro" gives "/<tag>_andro_110/".
		String subPath = "/" + getTag() + "_" + packageName.replaceAll("com.selrorix.plugin.card.", "") + "_110/";
		File d = new File(context.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath() + subPath);
		d.mkdirs();
		dexDir = d.getAbsolutePath();

		File l = new File(context.getDir("lib", Context.MODE_PRIVATE).getAbsolutePath() + subPath);
		l.mkdirs();
		libDir = l.getAbsolutePath();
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
	public ICard getCard() {
		// Each call runs onCreate on the card again before handing back the same instance.
		card.onCreate(this);
		return card;
	}

	@Override
	public IEvent getEvent() {
		// The card object doubles as the event, so this also triggers the card's onCreate.
		return getCard();
	}

	@Override
	public int getVersion() {
		return 110;
	}

	@Override
	public String findLibrary(String name) {
		String libpath = null;
		if (ShellProduct.isShell()) {
			log.debug("findLibrary in system");
			libpath = super.findLibrary(name);
		} else {
			libpath = libDir + "/" + System.mapLibraryName(name);
			log.debug("findLibrary libDir={}, apkPath={}", libDir, apkPath);
			// library file missing or apk installed under /data/app: extract library from the apk
			if (!new File(libpath).exists() || apkPath.startsWith("/data/app/"))
			{
				try {
					String cpuABI = CpuUtils.getCpuAbi();
					log.info("find name:{} cpuABI:{}", libpath, cpuABI);
					// Any armeabi variant, such as armeabi-v7a, reads from the lib/armeabi folder
					// of the APK.
					if (cpuABI.startsWith("armeabi")) {
						cpuABI = "armeabi";
					}
					// For name "foo" on arm64-v8a this gives "lib/arm64-v8a/libfoo.so".
					String soName = "lib/" + cpuABI + "/" + System.mapLibraryName(name);
					if (zipFile == null) {
						zipFile = new ZipFile(apkPath);
					}
					ZipEntry zipEntry = zipFile.getEntry(soName);
					log.info("findLibary soName:{} entry:{} libPath:{}", soName, zipEntry, libpath);
					if (zipEntry != null) {
						InputStream in = zipFile.getInputStream(zipEntry);
						FileUtils.copyStream(in, libpath);
					} else {
						// Returning null tells the caller the library is not in the APK for this
						// ABI.
						libpath = null;
					}
				} catch (Exception e) {
					log.error(LogOwner.liujianghui, e);
					libpath = null;
				}
			}

		}
		return libpath;
	}

	@Override
	public Context getContext() {
		return AppContext.getContext();
	}

}
