package app.wallpaper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Test plugin files made by aapt (as the build makes the app's resources): the card plugin apk from
 * src/test/plugin (its manifest and a layout), and a package whose assets hold it as the app ships its plugins.
 */
final class PluginTestFiles {
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    private static final String MANIFEST = new File("src/test/plugin/AndroidManifest.xml").getAbsolutePath();

    static File pluginApk(File dir, String packageName, int versionCode) throws IOException {
        File out = new File(dir, packageName + "-" + versionCode + ".apk");
        aapt("package", "-f", "--version-code", String.valueOf(versionCode), "--rename-manifest-package", packageName,
                "-M", MANIFEST, "-S", "src/test/plugin/res", "-I", FRAMEWORK, "-F", out.getPath());
        return out;
    }

    /** A package with the plugin under assets/fenrovel/plugin/<assetName>. */
    static File assetPackage(File dir, File plugin, String assetName) throws IOException {
        File assets = new File(dir, "assets");
        File target = new File(assets, "fenrovel/plugin/" + assetName);
        target.getParentFile().mkdirs();
        Files.copy(plugin.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        File out = new File(dir, "assets.apk");
        aapt("package", "-f", "-0", "apk", "-M", MANIFEST, "-A", assets.getPath(), "-I", FRAMEWORK, "-F", out.getPath());
        return out;
    }

    private static void aapt(String... args) throws IOException {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "aapt";
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        try {
            if (p.waitFor() != 0) {
                throw new IOException("aapt failed: " + out);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }
}
