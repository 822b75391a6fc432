package app.wallpaper;

/**
 * Exposes a readiness flag and a count that reset() clears.
 */
public interface CycleController {

    public boolean isReady();

    public int getCount();

    public void reset();

}
