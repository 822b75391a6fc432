package app.wallpaper;

/**
 * A plugin as the server and the wallpaper data name it: its id, package name, version, module
 * flag ("1" for a module plugin update), its file, and the package a wallpaper loads ("memory").
 */
public class PluginInfo extends AnnotatedBean {
    @BeanField(name = "id")
    private String id;

    @BeanField(name = "name")
    private String name;

    @BeanField(name = "version")
    private String version;

    @BeanField(name = "module")
    private String moduleFlag;

    @BeanField(name = "memory")
    private String memory;

    @BeanField(name = "file")
    private MediaResource file = new MediaResource();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getModuleFlag() {
        return moduleFlag;
    }

    public String getMemoryPath() {
        return memory;
    }

    public MediaResource getFile() {
        return file;
    }

    /**
     * No kind of its own: it is stored inside the wallpaper or the plugin list that holds it.
     */
    @Override
    public ExtraData getExtraData() {
        return null;
    }
}
