package app.wallpaper;

/**
 * The task types. An auto-start type is started when its task is registered; a type with a period
 * (in ms) is run by TimingNetworkServerTask once that period has passed since its last run.
 */
public enum TaskType {
    LaunchTask(true, 0L),
    OperatingStartTask(false, 0L),
    plugin_update(false, 24 * 60 * 60 * 1000L),
    DownloadApkCheckTask(false, 0L),
    WindowCheckTask(false, 0L);

    private final boolean autoStart;
    private final long period;

    TaskType(boolean autoStart, long period) {
        this.autoStart = autoStart;
        this.period = period;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public long getPeriod() {
        return period;
    }
}
