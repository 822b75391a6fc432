package app.wallpaper;

public enum ReleaseStage {

    stage,
    release,
    close;

    /**
     * A null suffix gives "Fenrovel_Release.db"; stage with suffix "x" gives "Fenrovel_x_Stage.db".
     * close shares the release file.
     */
    public String databaseFileName( String suffix ) {
        String prefix = suffix == null ? "Fenrovel" : "Fenrovel_" + suffix;
        switch ( this ) {
            case stage:
                return prefix + "_Stage.db";
            case release:
                return prefix + "_Release.db";
            default:
                return prefix + "_Release.db";
        }
    }
}
