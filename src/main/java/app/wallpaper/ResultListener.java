package app.wallpaper;

/**
 * Result listener, for callback.
 */
public interface ResultListener {

    /**
     * On result.
     * 
     * @param data
     *            data
     */
    public void onResult(ResourceItem data);

}
