package app.wallpaper;

/**
 * Keeps the process roles current after a module is switched on.
 */
public class ProcessController {
    static final ProcessController INSTANCE = new ProcessController();

    public void refresh() {
        new StatusInitializer().run();
    }
}
