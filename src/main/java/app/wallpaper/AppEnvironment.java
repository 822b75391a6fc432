package app.wallpaper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.selrorix.plugin.module.IApplication;

import java.util.EnumMap;
import java.util.Map;

/**
 * Base of the status provider: the application it runs for, the process it runs in and the facts
 * of the installed package. The channel facts come from the application (getChannelInfo).
 */
public abstract class AppEnvironment extends ModuleBase implements ModuleInfo {
    private final IApplication application;

    public AppEnvironment(IApplication application) {
        this.application = application;
    }

    public IApplication getChannelInfo() {
        return application;
    }

    /**
     * Process name of each process role, as the manifest gives it (StatusInitializer).
     */
    public Map<LaunchSource, String> getProcessMap() {
        Map<LaunchSource, String> map = new EnumMap<>(LaunchSource.class);
        for (LaunchSource source : LaunchSource.values()) {
            if (source.getValue() != null) {
                map.put(source, source.getValue());
            }
        }
        return map;
    }

    /**
     * The role of the current process: the constant whose value is this process's name.
     */
    @Override
    public LaunchSource getParentSource() {
        String name = StatusInitializer.currentProcessName();
        for (LaunchSource source : LaunchSource.values()) {
            if (name.equals(source.getValue())) {
                return source;
            }
        }
        return LaunchSource.unknown;
    }

    public abstract String getMacAddress();

    private PackageInfo packageInfo() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getPackageName() {
        return getContext().getPackageName();
    }

    public String getProduct() {
        return getPackageName();
    }

    @Override
    public String getVersion() {
        return packageInfo().versionName;
    }

    /**
     * A debuggable build is a stage build; any other is a release build.
     */
    @Override
    public ReleaseStage getStage() {
        return (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? ReleaseStage.stage : ReleaseStage.release;
    }

    public String getLockerServiceName() {
        return "com.selrorix.lockscreen.service.LockerService";
    }

    public String getTaskServiceName() {
        return "com.fenrovel.component.service.TaskService";
    }

    /**
     * Folder of the app's user files on external storage.
     */
    @Override
    public String getPath() {
        return "fenrovel";
    }

    @Override
    public String getTag() {
        return getPackageName();
    }

    /**
     * Files go to the user folder while external storage is mounted.
     */
    @Override
    public boolean isOpen() {
        return isHidden();
    }

    @Override
    public void close() {
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public String getUserAgent() {
        return null;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public String getOwner() {
        return null;
    }

    @Override
    public String getRegion() {
        return null;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public String getIconPath() {
        return null;
    }

    @Override
    public String getBannerUrl() {
        return null;
    }

    @Override
    public String getBrand() {
        return null;
    }

    @Override
    public String getThumbUrl() {
        return null;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public String getStyle() {
        return null;
    }

    @Override
    public String getColor() {
        return null;
    }

    @Override
    public String getNote() {
        return null;
    }

    @Override
    public int getFlags() {
        return 0;
    }

    @Override
    public String getLabel() {
        return null;
    }
}
