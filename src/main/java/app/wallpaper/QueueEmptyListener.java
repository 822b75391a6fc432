package app.wallpaper;

/**
 * Queue empty listener.
 */
public interface QueueEmptyListener {

    /**
     * Called when a removal leaves the queue empty.
     */
    void onEmpty();
}
