package app.wallpaper;

/**
 * Version of the app's database schema. Each version belongs to a release stage; a release build
 * may only run with a release version (DatabaseProvider.onCreate).
 */
public enum DatabaseVersion {
    ver_39(39, ReleaseStage.release);

    private final int code;
    private final ReleaseStage stage;

    DatabaseVersion(int code, ReleaseStage stage) {
        this.code = code;
        this.stage = stage;
    }

    public static int toVersionCode(DatabaseVersion version) {
        return version.code;
    }

    public ReleaseStage getStage() {
        return stage;
    }
}
