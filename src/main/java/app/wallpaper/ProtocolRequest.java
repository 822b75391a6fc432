/*
 * Base of the request beans posted to the server, each giving the package, version and file hash
 * it concerns.
 */
package app.wallpaper;

public abstract class ProtocolRequest extends AnnotatedBean {

    public abstract String getPackageName();

    public abstract String getVersionName();

    public abstract String getFileHash();

    public abstract int getVersionCode();

    /**
     * Defaults to java_server; subclasses may override.
     */
    public ServerType getServerType() {
        return ServerType.java_server;
    }

}
