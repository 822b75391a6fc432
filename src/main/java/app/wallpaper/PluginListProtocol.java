package app.wallpaper;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for the plugins of a framework version. The reply lists each plugin under its
 * package name, and the module plugin (com.selrorix.plugin.module) apart.
 */
public class PluginListProtocol extends ProtocolRequest implements AbstractProtocol {
    @BeanField(name = "version")
    private String version;

    @BeanField(name = "plugins")
    private Map<String, PluginInfo> plugins = new HashMap<String, PluginInfo>();

    @BeanField(name = "modulePlugin")
    private PluginInfo modulePlugin;

    public void setVersion(String version) {
        this.version = version;
    }

    public Map<String, PluginInfo> getPlugins() {
        return plugins;
    }

    public PluginInfo getModulePlugin() {
        return modulePlugin;
    }

    @Override
    public String getPackageName() {
        return AppContext.getContext().getPackageName();
    }

    @Override
    public String getVersionName() {
        return version;
    }

    @Override
    public String getFileHash() {
        return null;
    }

    @Override
    public int getVersionCode() {
        return StringUtils.parseInt(version, 0);
    }

    @Override
    public ExtraData getExtraData() {
        return null;
    }
}
