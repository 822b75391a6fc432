/*
 * Builds file system paths by joining a relative path to one of two bases: the app's private data
 * directory or a per-user directory on external storage. resolvePath is the central step: it first
 * rewrites a trailing .pet suffix with mapPetExtension, returns absolute paths untouched, and
 * picks the base from the status provider's open state and a list of reserved prefixes. Other
 * helpers build fixed relative names, per-source paths under the data directory, or shared
 * directories through resolveDir. The download and APK helpers return relative paths and resolve
 * nothing themselves.
 */
package app.wallpaper;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

public class FilePaths {
    public static String getDefaultBackground() {
        return "bg.default";
    }

    /**
     * With the status provider open, "user/a.png.pet" becomes "user/a.vlb" under getUserDir(),
     * while "plugin/x" stays under getAppDataDir() unless force is true. The prefix tests see the
     * mapped path, and a null path resolves to the bare base directory.
     */
    public static String resolvePath(String relativePath, boolean force) {
        if (null == relativePath) relativePath = "";
        relativePath = mapPetExtension(relativePath);
        if (relativePath.startsWith("/")) return relativePath;
        boolean userDir = AppContext.getStatusProvider().isOpen()
                && relativePath.startsWith("software/") == false
                && relativePath.startsWith("user/paperconfig/") == false
                && relativePath.startsWith("plugin/") == false
                && relativePath.startsWith("ua/") == false
                && relativePath.startsWith("user/info/") == false
                && relativePath.startsWith("wallpaper/icon/") == false;
        String basePath = getBasePath(userDir || force);
        return basePath + relativePath;
    }

    /**
     * The module name's string form becomes the file name, for example "user/lock/status.lock".
     */
    public static String getLockFilePath(ModuleName moduleName) {
        return getStoragePath("user/lock/" + moduleName + ".lock");
    }

    private static String getBasePath(boolean userDir) {
        return userDir ? getUserDir() : getAppDataDir();
    }

    /**
     * A plain prefix test; ResourceLoader uses it to decide whether a missing file may be copied
     * in from the user directory.
     */
    public static boolean isInFilesDir(String path) {
        return path != null && path.startsWith(getAppDataDir());
    }

    public static String getPluginDir() {
        return getStoragePath("plugin/");
    }

    public static String getStoragePath(String relativePath) {
        return resolvePath(relativePath, false);
    }

    public static String getExternalRoot() {
        // From Android M on, when the lockscreen is real or a cover app is present, files go to
        // the app-specific external files directory, and otherwise to the external storage root;
        // both answers end with "/".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (AppContext.getLockScreenProvider().isRealLockscreen() || AppContext.getLockScreenProvider().hasCoverApp())) {
            return AppContext.getContext().getExternalFilesDir(null).getAbsolutePath() + "/";
        } else {
            return Environment.getExternalStorageDirectory().getPath() + "/";
        }
    }

    public static String mapPetExtension(String relativePath) {
        if (relativePath != null && relativePath.endsWith(".pet")) {
            // The search for the inner dot starts just before ".pet", so "a.png.pet" (length 9)
            // finds the dot at index 1, takes ".png" as the extension and returns "a.vlb". The
            // path must contain such an inner dot.
            int dotIndex = relativePath.lastIndexOf(".", relativePath.length() - 5);
            String extension = relativePath.substring(dotIndex, relativePath.length() - 4);
            String pureName = relativePath.substring(0, dotIndex);
            if (".swf".equals(extension)) {
                extension = ".vla";
            } else if (".png".equals(extension)) {
                extension = ".vlb";
            } else if (".gif".equals(extension)) {
                extension = ".vlc";
            } else if (".jpg".equals(extension)) {
                extension = ".vld";
            } else if (".bmp".equals(extension)) {
                extension = ".vle";
            } else if (".avi".equals(extension)) {
                extension = ".vlf";
            } else if (".mp4".equals(extension)) {
                extension = ".vlg";
            } else if (".flv".equals(extension)) {
                extension = ".vlh";
            } else if (".txt".equals(extension)) {
                extension = ".vli";
            } else if (".data".equals(extension)) {
                extension = ".vlj";
            } else if (".send".equals(extension)) {
                extension = ".vlk";
            } else if (".plist".equals(extension)) {
                extension = ".vll";
            } else if (".lua".equals(extension)) {
                extension = ".vlm";
            } else if (".js".equals(extension)) {
                extension = ".vln";
            } else if (".ccbi".equals(extension)) {
                extension = ".vlo";
            } else if (".zip".equals(extension)) {
                extension = ".vlp";
            } else if (".pkm".equals(extension)) {
                extension = ".vlq";
            } else if (".svl".equals(extension)) {
                extension = ".vlr";
            } else if (".json".equals(extension)) {
                extension = ".vls";
            }
            // An inner extension that is not in the table is kept, so "a.doc.pet" becomes "a.doc".
            relativePath = pureName + extension;
        }
        return relativePath;
    }

    public static String getUserDir() {
        return getExternalRoot() + AppContext.getStatusProvider().getPath() + "/";
    }

    public static String getDownloadPath(String name) {
        return getDownloadDirPrefix() + name;
    }

    public static String getAppDataDir() {
        // The parent of getFilesDir(), so it covers the whole private data directory and not only
        // files/.
        return AppContext.getContext().getFilesDir().getParentFile().getPath() + "/";
    }

    public static String getApkDownloadPath(String name) {
        // Hashing the name gives one fixed relative path per name; no base directory is added
        // here.
        return "download/" + HashUtils.md5(name) + ".apk";
    }

    public static String getRunDir() {
        return resolveDir("run/" + AppContext.getStatusProvider().getTag());
    }

    public static String getCurrentWallpaperPath(String name) {
        // A null name maps to "", which yields the source's directory with a trailing slash.
        name = null == name ? "" : mapPetExtension(name);
        LaunchSource source = AppContext.getStatusProvider().getParentSource();
        // Always under the private data directory, split by the parent source's enum name, so each
        // source keeps its own current wallpaper.
        return getAppDataDir() + "currentwallpaper/" + source.name() + "/" + name;
    }

    public static String getWallpaperDir() {
        return resolveDir("wallpaper/" + AppContext.getStatusProvider().getTag());
    }

    public static String getScreenShotPath(String name) {
        LaunchSource source = AppContext.getStatusProvider().getParentSource();
        return getAppDataDir() + "screenShot/" + source.name() + "/" + name + ".jpg";
    }

    public static String getSharedDir() { return resolveDir("shared/"); }

    public static boolean isZipFile(String path) {
        // ".vlp" is what mapPetExtension makes of ".zip.pet", so both the raw and the mapped form
        // count.
        return path != null
                && (path.endsWith(".zip.pet") || path.endsWith(".vlp") || path
                .endsWith(".zip"));
    }

    public static String getDownloadDirPrefix() {
        return "download/";
    }

    public static boolean isApkFile(String path) {
        // Only exact ".apk" or ".APK" counts as a shortcut match. A null path or ".zip" skips
        // archive parsing; any other path is parsed as a package, and a failure gives false.
        if (path != null
                && (path.endsWith(".apk") || path.endsWith(".APK"))) {
            return true;
        }
        if (path == null || path.endsWith(".zip")) {
            return false;
        }
        try {
            return AppContext.getContext().getPackageManager()
                    .getPackageArchiveInfo(path, PackageManager.GET_META_DATA) != null;
        } catch (Exception e) {
            LoggerFactory.getLogger(FilePaths.class).info(e.getMessage());
        }
        return false;
    }

    public static String getShareImagePath() {
        return getStoragePath("user/info/share.jpg");
    }

    public static String getFenrovelPath(String path) {
        return "fenrovel/" + path;
    }

    public static String getAssetsFenrovelPath(String path) {
        return "assets/fenrovel/" + path;
    }

    public static boolean isAbsolutePath(String path) {
        // Input that StringUtils.isEmpty treats as empty is never absolute.
        return StringUtils.isEmpty(path) ? false : path.startsWith("/");
    }

    private static String resolveDir(String pathPart) {
        // When PluginPathUtil names a shared directory, the path goes under the external root in
        // that directory, and otherwise under the user directory; the parts are joined with no
        // separator added.
        String sharedDirName = PluginPathUtil.getDirectoryName();
        if (sharedDirName != null) {
            return getExternalRoot() + sharedDirName + pathPart;
        } else {
            return getUserDir() + pathPart;
        }
    }

}
