package app.wallpaper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The flash content pushed to the wallpaper (module push), one repository per content type.
 */
public class FlashManager extends ModuleBase implements ThemeManager {
    private final Map<FlashContentType, Repository> repositories = new EnumMap<>(FlashContentType.class);

    @Override
    public ModuleName moduleName() {
        return ModuleName.push;
    }

    @Override
    public synchronized ItemRepository getRepository(FlashContentType contentType) {
        Repository repository = repositories.get(contentType);
        if (repository == null) {
            repository = new Repository();
            repositories.put(contentType, repository);
        }
        return repository;
    }

    /**
     * Accepts the items pushed as content of the type.
     */
    @Override
    public ItemFilter getFilter(final FlashContentType contentType) {
        return new ItemFilter() {
            @Override
            public boolean accept(WallpaperItem item) {
                return item != null && getRepository(contentType).containsItem(item.getId());
            }
        };
    }

    // No content is stored between runs, so there is nothing to load.
    @Override
    public void init() {
    }

    @Override
    public void reload() {
        release();
    }

    @Override
    public synchronized void release() {
        repositories.clear();
    }

    /**
     * Whether the content of the id was pushed as the type (the operation does not change that).
     */
    @Override
    public boolean verify(String id, String operation, FlashContentType contentType) {
        return contentType != null && getRepository(contentType).containsItem(id);
    }

    private static class Repository implements ItemRepository {
        private final Map<String, WallpaperItem> items = new LinkedHashMap<>();

        @Override
        public synchronized boolean containsItem(String id) {
            return items.containsKey(id);
        }

        @Override
        public synchronized WallpaperItem findItem(String id) {
            return items.get(id);
        }

        @Override
        public synchronized List getItems() {
            return new ArrayList<>(items.values());
        }

        @Override
        public synchronized void push(String id) {
            items.put(id, new WallpaperItem(id));
        }
    }
}
