/*
 * Builds a dot-prefixed directory name from a fixed channel string, ending with a slash.
 */
package app.wallpaper;

public class PluginPathUtil {

    public static String getDirectoryName() {
        return ".selrorix_" + getChannel() + "/";
    }

    public static final String getChannel() {
        return "aliyun";
    }
}
