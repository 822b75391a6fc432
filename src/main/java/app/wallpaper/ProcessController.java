package app.wallpaper;

/**
 * Keeps the process alive while a module that was just switched on starts (its start may still go
 * through services and broadcasts): refresh() renews the suicide manager's 60 s keep-alive hold.
 */
public class ProcessController {
    static final ProcessController INSTANCE = new ProcessController();

    public void refresh() {
        AppContext.getSuicideManager().keepLive(true);
    }
}
