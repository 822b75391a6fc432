/*
 * Contract for a pluggable module. It covers lifecycle calls (create, start with or without an
 * Intent, finish, destroy), file locking, sync messages tagged with a SyncTarget, and enabled and
 * exists status. As an InvocationHandler an implementation can back a dynamic proxy, and
 * proxyModule returns an IModule.
 */
package app.wallpaper;

import android.content.Intent;

import com.selrorix.plugin.module.IModule;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.nio.channels.FileLock;

/**
 * 模块interface
 */
public interface PluginModule extends InvocationHandler {

    void startModule();

    void finishModule();

    void startModule(Intent intent);

    void createModule();

    String module();

    FileLock lock() throws IOException;

    void releaseLock(FileLock lock);

    void sendSyncModule(Intent intent, SyncTarget target, String key);

    void sendSyncModule(Intent intent, SyncTarget target, LaunchSource source, String key);

    void receiveSyncModule(Intent intent, String key, String value);

    void destroyModule();

    boolean isAutoCreate();

    ModuleName moduleName();

    boolean isExist();

    boolean isEnable();

    void refreshModuleStatus(boolean enable);

    void refreshModuleExists(boolean exists);

    IModule proxyModule();
}
