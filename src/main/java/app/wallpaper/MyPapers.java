package app.wallpaper;

/**
 * The user's papers ("my papers"), by id: added, removed and their local and download flags.
 */
public interface MyPapers {
    boolean addMyPaper(String id, boolean isPush);

    boolean isAllowed(String id);

    boolean isEmpty(String id);

    boolean isDownloaded(String id);

    boolean removeMyPaper(String id);
}
