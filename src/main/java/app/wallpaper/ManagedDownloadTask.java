/*
 * A download task controller that also takes child tasks and sets auto-resume, a type and a tag.
 */
package app.wallpaper;

public interface ManagedDownloadTask extends DownloadTaskController {
    void addChild(DownloadTaskController task);

    void setAutoResume(boolean autoRestart);

    void setType(DownloadType state);

    void setTag(Object tag);
}
