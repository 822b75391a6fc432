package app.wallpaper;

import android.content.Intent;
import android.os.Process;

/**
 * Applies a module sync message (ModuleBase.sendSyncModule) in the receiving process: the module's
 * enable and exist flags, then for sync_status the start or destroy it asks for (refreshModule needs
 * the flags alone: its sender has already sent the start or stop to the locker service that hosts
 * the module), and for the other scopes the module's own receiveSyncModule. A message aimed at
 * another process, or sent by this process (which applied it already), changes nothing.
 */
public class ProviderStatusSync {
    private static final Logger log = LoggerFactory.getLogger(ProviderStatusSync.class);

    public static void syncProviderStatus(Intent intent) {
        if (intent == null || intent.getStringExtra("module") == null) {
            return;
        }
        String method = intent.getStringExtra("method");
        String process = intent.getStringExtra("process");
        ApplicationStatus status = AppContext.getStatusProvider();
        if (method != null && (intent.getIntExtra("pid", 0) == Process.myPid() || process != null
                && !status.isSameSource(LaunchSource.valueOf(process), status.getParentSource()))) {
            log.info("sync not for this process module:{} process:{}", intent.getStringExtra("module"), process);
            return;
        }
        ModuleName name = ModuleName.fromName(intent.getStringExtra("module"));
        String enable = intent.getStringExtra("enable");
        if (enable != null) {
            name.setEnabled(Boolean.parseBoolean(enable));
        }
        String exist = intent.getStringExtra("exist");
        if (exist != null) {
            name.setExists(Boolean.parseBoolean(exist));
        }
        if (method == null) {
            return;
        }
        PluginModule module = AppContext.getProviderOrEmpty(name.name());
        String operation = intent.getStringExtra("operation");
        log.info("sync module:{} method:{} operation:{}", name, method, operation);
        if (SyncTarget.sync_status.name().equals(method)) {
            if ("startModule".equals(operation)) {
                module.startModule(intent);
            } else if ("destroyModule".equals(operation)) {
                module.destroyModule();
            }
        } else {
            module.receiveSyncModule(intent, intent.getStringExtra("package"), operation);
        }
    }
}
