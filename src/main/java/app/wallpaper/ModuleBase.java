/*
 * Gives plugin modules a shared lifecycle and keeps their enabled and exists flags in step across
 * processes. startModule does one of two things: it forwards the request, tagged with
 * current_process, to the service of the process the module runs in, or it creates and starts the
 * module locally. finishModule and destroyModule run the stop side. Status travels as Intent
 * extras built by createStatusIntent and goes out through service starts or sync broadcasts;
 * sync_package broadcasts first pass a cached host version check. The class is also the
 * InvocationHandler behind the proxy from proxyModule, mapping each call onto PluginModule,
 * ILockScreenProvider or its own methods. A per-module lock file, opened lazily, backs lock,
 * tryLock and releaseLock.
 */
package app.wallpaper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.selrorix.common.lib.intf.provider.ILockScreenProvider;
import com.selrorix.plugin.module.IModule;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.channels.FileLock;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class ModuleBase implements PluginModule {
    Logger log = LoggerFactory.getLogger(ModuleBase.class);
    /**
     * Guards create, so onCreate runs once until destroy clears the flag. finishModule only stops
     * the module and leaves the flag set.
     */
    private boolean created = false;

    private void create() {
        onCreate();
        created = true;
    }

    /**
     * Changes and returns the given intent, or a new one when it is null. enable and exist are
     * written as the strings true or false, which startModule reads back with
     * Boolean.parseBoolean.
     */
    private Intent createStatusIntent(Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("module", moduleName().name());
        intent.putExtra("enable", String.valueOf(moduleName().isEnabled()));
        intent.putExtra("exist", String.valueOf(moduleName().isExists()));
        return intent;
    }

    private void destroy() {
        onDestroy();
        created = false;
    }

    private void oprateLockerService(String operate, Intent intent) {
        Context context = AppContext.getContext();
        String className = AppContext.getStatusProvider().getLockerServiceName();
        Intent intent2 = createStatusIntent(intent);
        intent2.setClassName(context, className);
        intent2.setPackage(context.getPackageName());
        intent2.putExtra("operation", operate);
        // A stop_provider request is sent only when isServiceRun finds the locker service running
        // in this package. Any other operation is always sent.
        if ("stop_provider".equals(operate) && !isServiceRun(className)) {
            log.info("service is stop return");
        } else {
            ShortcutSender.startService(intent2);
        }
    }

    private void opratePPService(String operate, Intent intent) {
        Context context = AppContext.getContext();
        // Same flow as oprateLockerService, aimed at a fixed service class name.
        String className = "com.selrorix.pp.service.PService";
        Intent intent2 = createStatusIntent(intent);
        intent2.setClassName(context, className);
        intent2.setPackage(context.getPackageName());
        intent2.putExtra("operation", operate);
        if ("stop_provider".equals(operate) && !isServiceRun(className)) {
            log.info("service is stop return");
        } else {
            ShortcutSender.startService(intent2);
        }
    }

    /**
     * Same flow for the task service. Here the intent comes before the operation, unlike the two
     * methods above.
     */
    private void oprateSelrorixTaskService(Intent intent, String operation) {
        Context context = AppContext.getContext();
        String className = AppContext.getStatusProvider().getTaskServiceName();
        Intent intent2 = createStatusIntent(intent);
        intent2.setClassName(context, className);
        intent2.setPackage(context.getPackageName());
        intent2.putExtra("operation", operation);
        if ("stop_provider".equals(operation) && !isServiceRun(className)) {
            log.info("service is stop return");
        } else {
            ShortcutSender.startService(intent2);
        }
    }

    // Wraps an InvocationHandler result in a proxy exposing every interface of its class hierarchy
    private Object proxySecond(Object resultOrg) {
        // Any other result, null included, is returned unchanged.
        if (resultOrg instanceof InvocationHandler) {
            final InvocationHandler handler = (InvocationHandler) resultOrg;
            log.info("proxy second result:{}", resultOrg);
            Class<?> proxyClass = resultOrg.getClass();
            Set<Class> list = new LinkedHashSet<>();
            // Walks up the superclasses because getInterfaces only reports the interfaces declared
            // directly on one class. The set keeps an interface declared again by a superclass
            // once, as the proxy refuses repeated interfaces.
            while (proxyClass != null) {
                list.addAll(Arrays.asList(proxyClass.getInterfaces()));
                proxyClass = proxyClass.getSuperclass();
            }
            for (Class<?> c : list) {
                log.info("proxy second result c:{}", c);
            }
            // The proxy uses the result's own class loader. Its interfaces come in the set's
            // order, subclass first.
            return Proxy.newProxyInstance(resultOrg.getClass().getClassLoader(), list.toArray(new Class[list.size()]),
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            Object resultNew = null;
                            try {
                                // Calls the method directly on the handler object, which
                                // implements it because the interfaces came from its own class
                                // hierarchy. On any of the three reflection failures, including
                                // the target itself throwing, the call is handed to handler.invoke
                                // with this proxy instead.
                                resultNew = method.invoke(handler, args);
                            } catch (IllegalAccessException e) {
                                log.error(LogOwner.nibaogang, e);
                                resultNew = handler.invoke(proxy, method, args);
                            } catch (IllegalArgumentException e) {
                                log.error(LogOwner.nibaogang, e);
                                resultNew = handler.invoke(proxy, method, args);
                            } catch (InvocationTargetException e) {
                                log.error(LogOwner.nibaogang, e);
                                resultNew = handler.invoke(proxy, method, args);
                            }
                            // A proxy that returns null for a primitive return type throws
                            // NullPointerException. Null is therefore replaced with
                            // AppContext.emptyValue for the declared return type.
                            if (resultNew == null) {
                                resultNew = AppContext.emptyValue(method.getReturnType());
                            }
                            return resultNew;
                        }
                    });
        }
        return resultOrg;
    }

    final void start(Intent intent) {
        onStart(intent);
    }

    private void stop() {
        onStop();
    }

    @Override
    public final void createModule() {
        // Skips create once created is set, so repeated calls run onCreate only once.
        if (!created) {
            create();
        }
    }

    @Override
    public final synchronized void destroyModule() {
        // onStop runs every time, but onDestroy runs only when the module was created.
        // destroyModule, finishModule and startModule(Intent) are synchronized on this instance,
        // but work handed to TaskScheduler runs outside that lock.
        stop();
        if (created) {
            destroy();
        }
    }

    @Override
    public final synchronized void finishModule() {
        log.info("finish module:{}", moduleName());
        // With a dedicated process, the locker service is told to stop and destroyModule is
        // broadcast to both the lockscreen and wallpaper processes. onStop then runs here only
        // when this is one of those two processes. Without a dedicated process, only onStop runs.
        // Neither path calls onDestroy.
        if (startProcess() != null) {
            oprateLockerService("stop_provider", null);
            sendSyncModule(new Intent(), SyncTarget.sync_status, LaunchSource.lockscreen, "destroyModule");
            sendSyncModule(new Intent(), SyncTarget.sync_status, LaunchSource.wallpaper, "destroyModule");
            if (AppContext.getStatusProvider().isWallpaperProcess() || AppContext.getStatusProvider()
                    .isLockscreenProcess()) {
                stop();
            }
        } else {
            stop();
        }
    }

    public Context getContext() {
        return AppContext.getContext();
    }

    @Override
    public Object invoke(Object proxy, Method calledMethod, Object[] args) {
        Class<?> lockInterface = null;
        try {
            // Loaded by name on each call. If loading fails, lockInterface stays null, and because
            // getDeclaringClass never returns null, the second branch cannot match.
            lockInterface = IModule.class.getClassLoader().loadClass("com.selrorix.plugin.module.ILockScreenModule");
        } catch (Exception e) {
            log.error(e);
        }
        log.info("shell call module method:{} class:{}", calledMethod, calledMethod.getDeclaringClass());
        if (calledMethod.getDeclaringClass() == IModule.class) {
            try {
                // The IModule method is matched by name and parameter types on PluginModule and
                // run on this. getDeclaredMethod only sees methods declared on PluginModule
                // itself, so a method inherited from a superinterface throws NoSuchMethodException
                // and falls through to the empty value below.
                Method method = PluginModule.class.getDeclaredMethod(calledMethod.getName(), calledMethod.getParameterTypes());
                return proxySecond(method.invoke(this, args));
            } catch (IllegalAccessException e) {
                log.error(LogOwner.nibaogang, e);
            } catch (IllegalArgumentException e) {
                log.error(LogOwner.nibaogang, e);
            } catch (InvocationTargetException e) {
                log.error(LogOwner.nibaogang, e);
            } catch (NoSuchMethodException e) {
                log.error(LogOwner.nibaogang, e);
            }
        } else if (calledMethod.getDeclaringClass() == lockInterface) {
            try {
                // Runs the matching ILockScreenProvider method on this. proxyModule only builds a
                // proxy with this interface when this implements ILockScreenProvider; otherwise
                // the invoke would throw IllegalArgumentException.
                Method method = ILockScreenProvider.class.getDeclaredMethod(calledMethod.getName(), calledMethod.getParameterTypes());
                return proxySecond(method.invoke(this, args));
            } catch (IllegalAccessException e) {
                log.error(LogOwner.nibaogang, e);
            } catch (IllegalArgumentException e) {
                log.error(LogOwner.nibaogang, e);
            } catch (InvocationTargetException e) {
                log.error(LogOwner.nibaogang, e);
            } catch (NoSuchMethodException e) {
                log.error(LogOwner.nibaogang, e);
            }
        } else {
            try {
                // Calls from any other declaring class run directly on this. This includes
                // hashCode, equals and toString, which a proxy passes to its handler as Object
                // methods.
                return proxySecond(calledMethod.invoke(this, args));
            } catch (IllegalAccessException e) {
                log.error(LogOwner.nibaogang, e);
            } catch (IllegalArgumentException e) {
                log.error(LogOwner.nibaogang, e);
            } catch (InvocationTargetException e) {
                log.error(LogOwner.nibaogang, e);
            }
        }
        log.error(LogOwner.nibaogang, "shell call module method error {}", calledMethod);
        // Every failed branch ends here, so the caller gets AppContext.emptyValue for the declared
        // return type instead of an exception.
        return AppContext.emptyValue(calledMethod.getReturnType());
    }

    @Override
    public boolean isAutoCreate() {
        // True only for modules that run in the current process, since startProcess returns null
        // by default.
        return startProcess() == null;
    }

    @Override
    public boolean isEnable() {
        return moduleName().isEnabled();
    }

    @Override
    public boolean isExist() {
        return moduleName().isExists();
    }

    public boolean isServiceRun(String serviceName) {
        Context context = AppContext.getContext();
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 500 running services and requires both this app's package and the exact
        // class name. An empty list gives false.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(500);
        for (int i = 0; i < runningService.size(); i++) {
            log.info(runningService.get(i).service.getPackageName() + "  " + runningService.get(i).service
                    .getClassName().toString());
            if (runningService.get(i).service.getPackageName().equals(context.getPackageName()) && runningService.get
                    (i).service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lifecycle hooks with empty defaults. onCreate and onDestroy are paired through the created
     * flag, while onStart and onStop run on every start and stop.
     */
    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void onStart(Intent intent) {
    }

    public void onStop() {
    }

    /**
     * Called only through terminateModule.
     */
    public void onTerminate() {
    }

    @Override
    public IModule proxyModule() {
        // The returned proxy implements IModule and ILockScreenModule and sends every call to
        // invoke on this. Any other module, or a failure to load the interface, gets null.
        if (this instanceof ILockScreenProvider) {
            try {
                Class<?> lockClass = IModule.class.getClassLoader().loadClass("com.selrorix.plugin.module.ILockScreenModule");
                return (IModule) Proxy.newProxyInstance(lockClass.getClassLoader(), new Class[]{IModule.class,
                        lockClass}, this);
            } catch (Exception e) {
                log.warn("no_need_proxy:{}", e);
            }
        }
        return null;
    }

    @Override
    public void receiveSyncModule(Intent intent, String fromPackage, String operation) {
        // The default only logs. It receives the syncs that sendSyncModule delivers in-process.
        String module = intent.getStringExtra("module");
        log.info("receive sync module intent:{} fromPackage:{} operation:{} module:{}", intent, fromPackage, operation,
                module);
    }

    @Override
    public void refreshModuleExists(boolean exist) {
        ModuleName moduleName = moduleName();
        // Read before setExists, so the comparison is against the old value. For example, a module
        // that existed and now gets exist false runs finishModule and, without a dedicated
        // process, broadcasts destroyModule. When exist equals the old value, only the flags and
        // preferences are written.
        boolean existed = isExist();
        moduleName.setExists(exist);
        ModulePreferences preferences = new ModulePreferences();
        preferences.setModuleExists(moduleName, !exist);
        preferences.setModuleExists(moduleName, exist);
        if (existed == exist) {
            log.info("exists return");
        } else {
            if (exist) {
                startModule();
            } else {
                finishModule();
            }
            log.info("refresh module:{} exists:{} isEnable:{} isExists:{}", moduleName(), exist, isEnable(), isExist());
            if (startProcess() == null) {
                if (exist) {
                    // A null process leaves the process extra out of the broadcast.
                    sendSyncModule(new Intent(), SyncTarget.sync_status, null, "startModule");
                } else {
                    sendSyncModule(new Intent(), SyncTarget.sync_status, null, "destroyModule");
                }
            }
        }
    }

    @Override
    public void refreshModuleStatus(boolean enable) {
        ModuleName moduleName = moduleName();
        moduleName.setEnabled(enable);
        ModulePreferences preferences = new ModulePreferences();
        preferences.setModuleEnabled(moduleName, !enable);
        preferences.setModuleEnabled(moduleName, enable);
        // Unlike refreshModuleExists, there is no unchanged-value check, so start or finish runs
        // on every call.
        if (enable) {
            startModule();
        } else {
            finishModule();
        }
        log.info("refresh module:{} status:{} isEnable:{} isExists:{}", moduleName(), enable, isEnable(), isExist());
        // Without a dedicated process, the broadcast names the action taken; with one, it carries
        // refreshModule.
        if (startProcess() == null) {
            if (enable) {
                sendSyncModule(new Intent(), SyncTarget.sync_status, "startModule");
            } else {
                sendSyncModule(new Intent(), SyncTarget.sync_status, "destroyModule");
            }
        } else {
            sendSyncModule(new Intent(), SyncTarget.sync_status, "refreshModule");
        }
        // The process controller is refreshed only when both the argument and the module's own
        // enabled flag are true after the start.
        if (enable && moduleName.isEnabled()) {
            ProcessController process = AppContext.getProcessController();
            process.refresh();
        }
    }

    /**
     * Opened lazily by lock or tryLock and shared by both. releaseLock closes and clears it, so
     * the next call reopens the file.
     */
    private RandomAccessFile lockFile;

    @Override
    public void releaseLock(FileLock flock) {
        if (flock != null) {
            try {
                // Closing the file afterwards also closes its channel, which releases any other
                // lock still held on it.
                flock.release();
                log.info("release lock lockFile:{} lock:{}", lockFile, flock);
            } catch (IOException e) {
                log.error(LogOwner.nibaogang, e);
            }
        }
        if (lockFile != null) {
            try {
                lockFile.close();
                lockFile = null;
            } catch (IOException e) {
                log.error(LogOwner.nibaogang, e);
            }
        }
    }

    @Override
    public void sendSyncModule(Intent intent, SyncTarget syncScope, String operation) {
        // Leaves the process extra out of the intent.
        sendSyncModule(intent, syncScope, null, operation);
    }

    @Override
    public final void sendSyncModule(Intent intent, SyncTarget syncScope, LaunchSource process, String operation) {
        intent = createStatusIntent(intent);
        String packageName = AppContext.getStatusProvider().getPackageName();
        intent.putExtra("method", syncScope.name());
        intent.putExtra("package", packageName);
        intent.putExtra("product", AppContext.getStatusProvider().getProduct());
        intent.putExtra("version", AppContext.getStatusProvider().getVersion());
        intent.putExtra("pid", AppContext.getStatusProvider().getMyPid());
        intent.putExtra("operation", operation);
        if (process != null) {
            intent.putExtra("process", process.name());
        }
        intent.setAction("action.com.selrorix.provider.sync");
        // Every scope except sync_package is limited to this app's package. A sync_package intent
        // is left open to other packages and must pass the version gate first.
        if (syncScope != SyncTarget.sync_package) {
            intent.setPackage(getContext().getPackageName());
        } else {
            // versionAllowed stays null until one check completes. FALSE then stops this and every
            // later package sync, while true lets them through without asking the package manager
            // again. If the check throws, the value stays null, this send goes ahead, and the next
            // call checks again.
            if (versionAllowed == null) {
                try {
                    Intent wallpaperIntent = new Intent();
                    wallpaperIntent.setAction("action.com.selrorix.wallpaper.IPC");
                    PackageManager packageManager = getContext().getPackageManager();
                    List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(wallpaperIntent,
                            PackageManager.GET_META_DATA);
                    // Hosts on versions 2.23-2.25 only receive package syncs from the lockscreen module
                    for (ResolveInfo info : resolveInfos) {
                        ServiceInfo serviceInfo = info.serviceInfo;
                        if (serviceInfo != null) {
                            PackageInfo packageInfo = packageManager.getPackageInfo(serviceInfo.packageName,
                                    PackageManager.GET_META_DATA);
                            if (packageInfo == null) {
                                continue;
                            }
                            String oldVersion = packageInfo.versionName;
                            log.info("sync action old_version:{} module:{}", oldVersion, moduleName());
                            if (oldVersion != null && (oldVersion.startsWith("2.23") || oldVersion.startsWith("2" +
                                    ".24") || oldVersion.startsWith("2.25"))) {
                                // For example, a host reporting version 2.24.1 blocks every module
                                // except lockscreen. The lockscreen module keeps scanning and ends
                                // with versionAllowed true.
                                if (moduleName() != ModuleName.lockscreen) {
                                    versionAllowed = Boolean.FALSE;
                                    log.error(LogOwner.nibaogang, "current version not send");
                                    return;
                                }
                            }
                        }
                    }
                    versionAllowed = true;
                } catch (Exception e) {
                    log.error(LogOwner.nibaogang, e);
                }
            } else {
                if (!versionAllowed) {
                    log.error(LogOwner.nibaogang, "current version not send");
                    return;
                }
            }
        }
        // A process-scoped sync whose target matches the parent source, as isSameSource decides,
        // is handed to receiveSyncModule directly instead of being broadcast.
        if (syncScope == SyncTarget.sync_process && AppContext.getStatusProvider().isSameSource(AppContext
                .getStatusProvider().getParentSource(), process)) {
            receiveSyncModule(intent, packageName, operation);
        } else {
            log.info("sendOutsideBroadcast method:{} enable:{} exist:{}", intent.getStringExtra("method"), intent
                    .getStringExtra("enable"), intent.getStringExtra("exist"));
            try {
                // A failed broadcast is only logged, so the caller never sees the failure.
                ShortcutSender.sendBroadcast(intent);
            } catch (Exception e) {
                log.error(LogOwner.nibaogang, "send the broadcast is error, may be id send before system ready");
            }
        }
        log.info("send sysnc module intent:{} method:{} operation:{}", intent, syncScope, operation);
    }

    @Override
    public final void startModule() {
        startModule(null);
    }

    @Override
    public final synchronized void startModule(Intent intent) {
        // A null intent is replaced by the module's current status, so the enable and exist extras
        // below then hold this module's own flags.
        if (intent == null) {
            intent = createStatusIntent(intent);
        }
        String enableString = intent.getStringExtra("enable");
        // Extras sent by another process override this module's flags before anything below reads
        // them.
        if (enableString != null) {
            moduleName().setEnabled(Boolean.parseBoolean(enableString));
        }
        String existString = intent.getStringExtra("exist");
        if (existString != null) {
            moduleName().setExists(Boolean.parseBoolean(existString));
        }
        LaunchSource process = startProcess();
        String currentString = intent.getStringExtra("current_process");
        log.info("start module:{} process:{} current:{} enable:{}", moduleName(), process, currentString,
                isEnable());
        // First pass: with a dedicated process and no current_process yet, the intent is tagged
        // and forwarded to that process's service instead of starting here. For example, for
        // lockscreen the intent gains current_process=lockscreen and, if enabled, goes to the
        // locker service with start_provider. The module is not created in this call.
        if (currentString == null && process != null) {
            intent.putExtra("current_process", process.name());
            if (process == LaunchSource.wallpaper) {
                if (isEnable()) {
                    sendSyncModule(intent, SyncTarget.sync_status, LaunchSource.wallpaper, "startModule");
                }
                // The stop request to the locker service is sent whether or not the module is
                // enabled.
                oprateLockerService("stop_provider", intent);
                log.info("start wallpaper module:{} enable:{}", moduleName(), isEnable());
            } else if (process == LaunchSource.lockscreen) {
                if (isEnable()) {
                    oprateLockerService("start_provider", intent);
                }
                log.info("start service:{} enable:{}", moduleName(), isEnable());
            } else if (process == LaunchSource.main_page) {
                if (isEnable()) {
                    oprateSelrorixTaskService(intent, "start_provider");
                }
                log.info("start service:{} enable:{}", moduleName(), isEnable());
            } else if (process == LaunchSource.pp) {
                if (isEnable()) {
                    opratePPService("start_provider", intent);
                }
                log.info("start service:{} enable:{}", moduleName(), isEnable());
            } else {
                log.error(LogOwner.nibaogang, "not supert process:{}", process);
            }
        } else {
            if (isEnable()) {
                log.info("start module:{} enable:{}", moduleName(), isEnable());
                // With a dedicated process, create and start run directly when this is the main
                // thread and otherwise go through TaskScheduler. Without a dedicated process, they
                // run on the calling thread.
                if (process != null) {
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        createModule();
                        start(intent);
                    } else {
                        // intent is reassigned above, so it is not effectively final, and the
                        // anonymous Runnable needs this final copy.
                        final Intent startIntent = intent;
                        TaskScheduler.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                log.info("____________start module:{} enable:{}", moduleName(), isEnable());
                                createModule();
                                start(startIntent);
                            }
                        });
                    }
                } else {
                    log.info("____________1111start module:{} enable:{}", moduleName(), isEnable());
                    createModule();
                    start(intent);
                }
            }
            // Runs whether or not the module is enabled, whenever the wallpaper module is started
            // in the wallpaper process.
            if (process == LaunchSource.wallpaper && AppContext.getStatusProvider().isWallpaperProcess()) {
                log.info("wallpaper notify service stop");
                oprateLockerService("stop_provider", intent);
            }
        }
    }

    /**
     * The default, null, means the module runs in the current process. A subclass that returns a
     * LaunchSource makes startModule route through that process's service.
     */
    public LaunchSource startProcess() {
        return null;
    }

    public void terminateModule() {
        onTerminate();
    }

    public FileLock tryLock() throws IOException {
        // The parent directory is created first because RandomAccessFile in rw mode creates the
        // file but not missing directories.
        if (lockFile == null) {
            String path = FilePaths.getLockFilePath(moduleName());
            FileUtils.ensureParentDir(path);
            lockFile = new RandomAccessFile(path, "rw");
        }
        // Returns null at once when another program holds an overlapping lock. A second
        // overlapping lock from this JVM throws OverlappingFileLockException instead.
        FileLock flock = lockFile.getChannel().tryLock();
        log.info("try lock lockFile:{} lock:{}", lockFile, flock);
        return flock;
    }

    /**
     * Null until the host version check in sendSyncModule completes; after that, it holds the
     * cached answer for all later package syncs.
     */
    private Boolean versionAllowed;

    @Override
    public String module() {
        return moduleName().name();
    }

    @Override
    public FileLock lock() throws IOException {
        if (lockFile == null) {
            String path = FilePaths.getLockFilePath(moduleName());
            FileUtils.ensureParentDir(path);
            lockFile = new RandomAccessFile(path, "rw");
        }
        // Blocks until the lock is free, unlike tryLock.
        FileLock flock = lockFile.getChannel().lock();
        log.info("lock lockFile:{} lock:{}", lockFile, flock);
        return flock;
    }
}
