/*
 * Bean for one wallpaper whose @BeanField-tagged fields hold descriptive strings, plugin info,
 * item data and an ordered list of ResourceItem entries. getAllFiles walks the detail image, then
 * the item data's thumbnail, then each resource's image, thumbnail and script file, keeping those
 * with a non-empty file path. getPreviewImage and getBackgroundImage scan the same list for the
 * first resource whose type is preview or background and return its image. addResource appends to
 * the list that getResourceList exposes directly.
 */
package app.wallpaper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WallpaperInfo extends AnnotatedBean {

    /**
     * Final and created with the bean, so addResource and the scans all work on this one list, in
     * insertion order.
     */
    @BeanField(name = "resourceList")
    private final List resourceList = new ArrayList();

    @BeanField(name = "type")
    private String type;

    @BeanField(name = "id")
    private String id = null;

    @BeanField(name = "hash")
    private String hash = null;

    @BeanField(name = "enable")
    private String enable = null;

    @BeanField(name = "sequence")
    private String sequence = null;

    @BeanField(name = "name")
    private String name;

    @BeanField(name = "magazine")
    private String magazine;

    @BeanField(name = "price")
    private String price;

    @BeanField(name = "search")
    private String search;

    @BeanField(name = "show_ad")
    private String show_ad;

    @BeanField(name = "append")
    private String append;

    /**
     * From the item data, getAllFiles reads only its thumbnail.
     */
    @BeanField(name = "itemData")
    private final WallpaperItemData itemData = new WallpaperItemData();

    @BeanField(name = "thumbnail_id")
    private String thumbnail_id;

    @BeanField(name = "detail_image")
    private MediaResource detail_image = new MediaResource();

    @BeanField(name = "mainPlugin")
    private PluginInfo mainPlugin = new PluginInfo();

    @BeanField(name = "extPlugin")
    private PluginInfo extPlugin = new PluginInfo();

    @BeanField(name = "pluginList")
    private List pluginList = new ArrayList();

    /**
     * Deprecated, and not among the files getAllFiles collects.
     */
    @Deprecated
    @BeanField(name = "zip_file")
    private MediaResource zip_file = new MediaResource();

    @BeanField(name = "libso_version")
    private String libso_version = null;

    @BeanField(name = "support_update")
    private String support_update;

    @BeanField(name = "lockscreen")
    private String lockscreen;

    @BeanField(name = "author")
    private String author;

    @BeanField(name = "version")
    private String version;

    @BeanField(name = "not_live")
    private String not_live;

    @BeanField(name = "not_edit")
    private String not_edit;

    @BeanField(name = "label")
    private String label;

    @BeanField(name = "category")
    private String category;

    public String getLabel() {
        return label;
    }

    public String getCategory() {
        return category;
    }

    public void addResource(ResourceItem resourceItem) {
        resourceList.add(resourceItem);
    }

    public PluginInfo getMainPlugin() {
        return mainPlugin;
    }

    public void setType(String type) {
        this.type = type;
    }


    public PluginInfo getExtPlugin() {
        return extPlugin;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * Only null and the empty string count as blank, so a path of spaces is kept.
     */
    private boolean isBlank(String str) {
        return (str == null) || (str.length() == 0);
    }

    private void addFileIfPresent(MediaResource resource, List list) {
        if ((resource == null) || (isBlank(resource.getFilePath()))) {
            return;
        }
        list.add(resource);
    }

    /**
     * Duplicates are not removed: a detail image and a resource image that both have path a.jpg
     * give two entries, and a resource with only its image path set adds one.
     */
    public List getAllFiles() {
        ArrayList files = new ArrayList();
        addFileIfPresent(detail_image, files);
        addFileIfPresent(itemData.getThumbnail(), files);
        Iterator iterator = resourceList.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                return files;
            }
            // The raw list is cast element by element, so anything other than a ResourceItem added
            // to it throws ClassCastException here.
            ResourceItem resourceItem = (ResourceItem) iterator.next();
            addFileIfPresent(resourceItem.getImage(), files);
            addFileIfPresent(resourceItem.getThumbnail(), files);
            addFileIfPresent(resourceItem.getScriptFile(), files);
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The first match wins, so with two preview entries the later one is ignored; with no match
     * the result is null.
     */
    public MediaResource getPreviewImage() {
        Iterator iterator;
        if (resourceList != null) {
            iterator = resourceList.iterator();
            while (iterator.hasNext()) {
                ResourceItem resourceItem = (ResourceItem) iterator.next();
                // The literal comes first, so a resource with a null type is skipped instead of
                // throwing.
                if ("preview".equals(resourceItem.getType()))
                    return resourceItem.getImage();
            }
        }
        return null;
    }

    public String getType() {
        return type;
    }

    /**
     * wallpaper_source sets this bean apart from ResourceItem, which reports wallpaper_resource.
     */
    @Override
    public ExtraData getExtraData() {
        return ExtraData.wallpaper_source;
    }

    public String getSearch() {
        return search;
    }

    public String getEnable() {
        return enable;
    }

    public String getSequence() {
        return sequence;
    }

    /**
     * Same first-match scan as getPreviewImage, for type background.
     */
    public MediaResource getBackgroundImage() {
        Iterator iterator;
        if (resourceList != null) {
            iterator = resourceList.iterator();
            while (iterator.hasNext()) {
                ResourceItem resourceItem = (ResourceItem) iterator.next();
                if ("background".equals(resourceItem.getType()))
                    return resourceItem.getImage();
            }
        }
        return null;
    }

    public WallpaperItemData getItemData() {
        return itemData;
    }

    public String getHash() {
        return hash;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the live list, not a copy, so callers' changes affect getAllFiles and the image
     * lookups.
     */
    public List getResourceList() {
        return resourceList;
    }
}
