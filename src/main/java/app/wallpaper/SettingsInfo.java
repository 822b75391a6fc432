package app.wallpaper;

/**
 * The task types. An auto-start type is started when its task is registered; a type with a value
 * (a period in ms) is run by TimingNetworkServerTask once that period has passed since its last run.
 */
public enum SettingsInfo {
    LaunchTask(true, 0L),
    OperatingStartTask(false, 0L),
    plugin_update(false, 24 * 60 * 60 * 1000L),
    DownloadApkCheckTask(false, 0L),
    WindowCheckTask(false, 0L);

    private final boolean autoStart;
    private final long value;

    SettingsInfo(boolean autoStart, long value) {
        this.autoStart = autoStart;
        this.value = value;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public long getValue() {
        return value;
    }
}
