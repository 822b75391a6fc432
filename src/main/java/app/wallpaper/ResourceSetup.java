package app.wallpaper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Puts the resources every paper falls back on into storage: the default background from the
 * assets, unless it is there already.
 */
public final class ResourceSetup {
    private static final Logger log = LoggerFactory.getLogger(ResourceSetup.class);

    private ResourceSetup() {
    }

    public static void init() {
        String path = FilePaths.getStoragePath(FilePaths.getDefaultBackground());
        if (FileUtils.exists(path)) {
            return;
        }
        try (InputStream in = ResourceLoader.openAssetStream(FilePaths.getDefaultBackground())) {
            if (in != null) {
                FileUtils.copy(in, path);
            }
        } catch (IOException e) {
            log.error(LogOwner.liujianghui, e);
        }
    }
}
