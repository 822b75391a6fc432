/*
 * Hook DownloadIpcManager calls after service events; implementers may unbind.
 */
package app.wallpaper;

public interface Unbindable
{
    boolean checkForUnbind();
}
