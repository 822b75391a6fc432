/*
 * Keeps every download task in taskMap and builds new ones. A local SingleDownloadTask is used
 * when this process's parent source matches the download process type; otherwise an
 * IpcDownloadTask comes from DownloadIpcManager. Network changes pause or restart tasks or ask the
 * user through dialogs, and retryOnWifi and dialogShowing carry the answers across later network
 * events. refreshNotification counts active tasks for the notification and dimension listeners.
 * onCreate must run first: it creates storage and the worker thread whose looper the built tasks
 * use, registers the receiver, and then either becomes the IPC idle listener or reloads saved
 * tasks after a delay. onDestroy releases the binding and the receiver.
 */
package app.wallpaper;

import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.fenrovel.component.download.NewDownloadReceiver;
import com.selrorix.common.lib.data.download.CustomerDownloadTaskData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements Unbindable so DownloadIpcManager can ask it, after service events, whether the
 * binding can be dropped.
 */
public class DownloadManager extends ModuleBase implements Unbindable, NetworkChangeListener, ResourceQuery
{
    /**
     * Raw concurrent map of all tasks. Single tasks are keyed by getUrl(), and groups made by
     * addTaskGroup are keyed by their path.
     */
    final Map taskMap;
    Logger log;
    HandlerThread workerThread;
    private NewDownloadReceiver receiver;
    /**
     * Set when the user declines the mobile-data dialog or accepts the no-network dialog. The next
     * Wi-Fi event reads it to start waiting tasks and then clears it.
     */
    private boolean retryOnWifi;
    /**
     * True while the mobile-data dialog is on screen, which stops a second one from opening. It is
     * cleared by the answer or by leaving Wi-Fi.
     */
    private boolean dialogShowing;
    private final Handler mainHandler;
    private final List listeners;
    /**
     * The task most recently returned by addTask, which may be null. It is passed to the download
     * notification.
     */
    private DownloadTaskController lastTask;
    /**
     * The count from the previous refreshNotification, so listeners are told only when the count
     * changes.
     */
    private int lastCount;
    /**
     * This field and downloadProcessType are read once, by isSameProcessType, and then reused.
     */
    private LaunchSource processType;
    private LaunchSource downloadProcessType;
    CycleController storage;
    /**
     * Main-thread handler whose delayed message resets storage. scheduleRefresh debounces it.
     */
    private final Handler refreshHandler;

    /**
     * Fills both cached values on first use and compares them by reference. When they are equal,
     * tasks run in this process; when they differ, tasks go through DownloadIpcManager.
     */
    private boolean isSameProcessType()
    {
        boolean equals = true;
        if (this.processType == null)
        {
            this.processType = AppContext.getStatusProvider().getParentSource();
        }
        if (this.downloadProcessType == null)
        {
            this.downloadProcessType = AppContext.getStatusProvider().getDownloadProcessType();
        }
        this.log.debug("process type:{} , download processtype:{}", this.processType, this.downloadProcessType);
        if (this.processType != this.downloadProcessType)
        {
            equals = false;
        }
        return equals;
    }

    /**
     * Used for group children. An existing task found by getTaskInner is reused, but auto-resume
     * off, prefer-Wi-Fi on, save path and type are applied to it whether it is new or not. A null
     * file path throws.
     */
    private synchronized DownloadTaskController createAndAddTask(MediaResource fileData, DownloadType downloadState)
    {
        String key = fileData.getFilePath();
        this.log.info("add task key:{} path:{}", key, fileData.getFilePath());
        if (key == null)
        {
            throw new IllegalArgumentException("The download task key can't be null!");
        }
        DownloadTask group = this.getTaskInner(key);
        if (group == null)
        {
            if (this.isSameProcessType())
            {
                group = new SingleDownloadTask(fileData, this, this.workerThread.getLooper());
            } else
            {
                group = DownloadIpcManager.getInstance().newDownloadTask(fileData, this, this.workerThread.getLooper());
            }
            this.taskMap.put(group.getUrl(), group);
        }
        group.setAutoResume(false);
        group.setPreferWifi(true);
        group.setSavePath(FilePaths.getStoragePath(fileData.getFilePath()));
        group.setType(downloadState);
        return group;
    }

    /**
     * Returns null for an empty path and throws for an absolute one. A task already found under
     * the path is returned unchanged, ignoring every setting in downloadTaskInfo. Only a newly
     * created task receives priority, type, flags, tag, size, task data, listener and save path.
     */
    private synchronized DownloadTaskController buildTask(DownloadTaskInfo downloadTaskInfo)
    {
        this.log.info("[addTask(.)]");
        DownloadTask downloadTask = null;
        MediaResource fileData = downloadTaskInfo.getFileData();
        String path = fileData.getFilePath();
        this.log.debug("[addTask(.)] [fileData length:{}]", fileData.getFileLength());
        if (TextUtils.isEmpty(path)) {
            this.log.warn("[addTask(.)] [fileData path is empty:{}] [return!]", path);
            return downloadTask;
        } else if (FilePaths.isAbsolutePath(path))
        {
            throw new IllegalArgumentException("The path can't be absolute Path: " + path);
        } else
        {
            downloadTask = this.getTaskInner(path);
            if (downloadTask == null)
            {
                this.log.debug("[addTask(.)] [group is null,so new a instance] [key:{}]", path);
                if (this.isSameProcessType())
                {
                    downloadTask = new SingleDownloadTask(fileData, this, this.workerThread.getLooper());
                } else
                {
                    downloadTask = DownloadIpcManager.getInstance().newDownloadTask(fileData, this, this.workerThread.getLooper());
                }
                this.taskMap.put(downloadTask.getUrl(), downloadTask);
                downloadTask.setPriority(downloadTaskInfo.getPriority());
                if (downloadTaskInfo.getType() == null)
                {
                    throw new IllegalArgumentException("type can't be null");
                }
                downloadTask.setType(downloadTaskInfo.getType());
                // -1 means "not given", so the task keeps its own flag. The dialog flag below
                // follows the same rule.
                if (downloadTaskInfo.getFlag() != -1)
                {
                    downloadTask.setFlag(downloadTaskInfo.getFlag());
                }
                if (downloadTaskInfo.getDialogFlag() != -1)
                {
                    downloadTask.setDialogFlag(downloadTaskInfo.getDialogFlag());
                }
                downloadTask.setTag(downloadTaskInfo.getTag());
                downloadTask.setSize(downloadTaskInfo.getSize());
                CustomerDownloadTaskData taskData = downloadTaskInfo.getTaskData();
                if (taskData != null)
                {
                    taskData.setFileData(fileData);
                    // The task data is inserted into the downloadtask table before it is attached,
                    // so its database id is available for the log line.
                    DownloadTaskDao table = (DownloadTaskDao) AppContext.getDatabase().getDbHelper(DatabaseTable.downloadtask);
                    table.insert(taskData);
                    downloadTask.setTaskData(taskData);
                    this.log.info("[buildDownloadTask(.)] [insert id:{}][dialoag_flag={}]", taskData.getDbId(), downloadTask.getDialogFlag());
                } else
                {
                    this.log.info("[buildDownloadTask(.)] [builder.localData is null]");
                }
                // The info object also acts as the task's listener.
                downloadTask.setListener(downloadTaskInfo);
                downloadTask.setAutoResume(false);
                downloadTask.setPreferWifi(downloadTaskInfo.isPreferWifi());
                downloadTask.setResumable(downloadTaskInfo.isResumable());
                downloadTask.setSavePath(FilePaths.getStoragePath(fileData.getFilePath()));
                return downloadTask;
            } else
            {
                return downloadTask;
            }
        }
    }

    /**
     * An empty key gives null. An exact key in taskMap is returned directly, even if its cancel is
     * requested. Otherwise each task is asked through findByKey, stopping at the first match; a
     * match found this way whose cancel is requested is reported as absent.
     */
    private DownloadTask getTaskInner(String key)
    {
        DownloadTask task = null;
        this.log.debug("[getDownloadTaskInner(.)] [key:{}] [{}]", key, toString());
        if (StringUtils.isEmpty(key))
        {
            return task;
        }
        if (this.taskMap.containsKey(key))
        {
            return (DownloadTask) this.taskMap.get(key);
        }
        Iterator iterator = this.taskMap.values().iterator();

        while (true) {
            if (task != null) break;
            if (!iterator.hasNext()) break;
            task = ((DownloadTask) iterator.next()).findByKey(key);
        }

        if (task != null && task.isCancelRequested()) {
            return null;
        }
        return task;
    }

    /**
     * storage and workerThread stay null until onCreate, so methods that use them must not run
     * before it.
     */
    public DownloadManager()
    {
        this.log = LoggerFactory.getLogger(DownloadManager.class);
        this.taskMap = new ConcurrentHashMap();
        this.retryOnWifi = false;
        this.dialogShowing = false;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.listeners = new ArrayList();
        this.lastCount = 0;
        this.refreshHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(final Message message) {
                super.handleMessage(message);
                // Only the message code that scheduleRefresh posts triggers the reset, and only
                // when storage exists.
                if (message.what == 6534) {
                    if (DownloadManager.this.storage != null) {
                        DownloadManager.this.storage.reset();
                    }
                }
            }
        };
    }

    @Override
    public synchronized DownloadTaskController findTask(final Object tag) {
        DownloadTaskController task = null;
        if (tag == null) return task;
        final Iterator iterator = taskMap.values().iterator();
        for (;task == null;) {
            if (!iterator.hasNext()) break;
            task = ((DownloadTask) iterator.next()).findByTag(tag);
        }
        return task;
    }

    @Override
    public synchronized DownloadTaskController findTaskByKey(final String key) {
        return getTaskInner(key);
    }

    @Override
    public DownloadTaskController addTask(DownloadTaskInfo downloadTaskInfo)
    {
        // lastTask is overwritten even when buildTask returns null for an empty path.
        this.lastTask = this.buildTask(downloadTaskInfo);
        return this.lastTask;
    }

    @Override
    public ManagedDownloadTask addTaskGroup(String path, Collection datas, DownloadType type) {
        DownloadTask result;
        result = getTaskInner(path);
        this.log.debug("[addTaskNew(...)] [NewDownloadTask:{}]", new Object[]{result});
        if ((result == null) || (!(result instanceof GroupDownloadTask))) {
            if(result!=null){
                throw new IllegalStateException("The group key is equals some task key!error!");
            }else{
                result=new GroupDownloadTask(path, this, workerThread.getLooper());
                this.taskMap.put(path, result);

                MediaResource tmp;
                // The loop body only reads the next resource into tmp. The update clause then
                // builds its task and adds it to the group, so every element is added exactly
                // once.
                for (Iterator iterator = datas.iterator(); iterator.hasNext(); ((GroupDownloadTask) result).addChild(createAndAddTask(tmp, type))) {
                    tmp = (MediaResource) iterator.next();
                }
            }
        }
        return (ManagedDownloadTask) result;
    }

    @Override
    public SelrorixTask createSession(String imageUrl, String thumbnailUrl, String categoryId, String speed, String actionName, String extra) {
        // Builds a new DownloadApkCheckTask from the given values without registering it anywhere.
        return new DownloadApkCheckTask(imageUrl, thumbnailUrl, categoryId, speed, actionName, extra);
    }

    public void popDialogs(final List list) {
        // Posted to the main handler, so the flag is set and the dialog is shown on the main
        // thread.
        this.mainHandler.post(new Runnable() {
            public void run() {
                DownloadManager.this.dialogShowing = true;
                AppContext.getDialogProvider().showMobileNetworkDialog(new DialogCallback() {
                    // Yes: the tasks may use mobile data and start now. No: they wait for Wi-Fi.
                    public void onAnswer(boolean accepted) {
                        DownloadManager.this.dialogShowing = false;
                        DownloadManager.this.retryOnWifi = !accepted;
                        for (Object task : list) {
                            // Marking resume-on-mobile keeps these tasks out of later
                            // mobile-dialog lists, which skip tasks with that flag. Leaving Wi-Fi
                            // clears it again for apk and wallpaper tasks.
                            if (accepted) {
                                ((DownloadTask) task).setResumeOnMobile(true);
                                ((DownloadTask) task).start();
                            }
                        }
                    }
                });
            }
        });
    }

    protected void reportEvent(final DownloadTaskController downloadTaskController, final String type, final String message) {
        // Builds a dev_download_stat event holding the task's path, the given type and message,
        // and the task's getInfo() as task_type.
        final StatisticData data = UaStatistics.currentMap().put("path", downloadTaskController.getFilePath());
        data.put("type", type);
        data.put("task_type", downloadTaskController.getInfo());
        data.put("message", message);
        UaStatistics.log(StatsEvent.dev_download_stat, data);
    }

    /**
     * A task is counted when it has data and progress, is not finished, is downloading, and has
     * dialog bit 16. For example, progress (500, 1000) while downloading with flag 0x10 counts,
     * while (1000, 1000) is skipped as finished. Listeners receive (old, new) when the count
     * changes. The notification shows only when the count is above zero and storage is ready;
     * otherwise it is cancelled.
     */
    public void refreshNotification(final boolean showTicker)
    {
        this.log.debug("[refreshNotification()] [showTicker:{}]", Boolean.valueOf(showTicker));
        int count = 0;
        DownloadTask[] array;
        // Iterates over a copied array of the map's values rather than the live map while checking
        // each task.
        for (int length = (array = (DownloadTask[]) this.taskMap.values().toArray(new DownloadTask[this.taskMap.size()])).length, i = 0; i < length; ++i)
        {
            DownloadTask downloadTask = array[i];
            if (downloadTask.getData() != null)
            {
                Pair progressPair = downloadTask.getProgressPair();
                if (progressPair == null) {
                    continue;
                }
                // Skips finished tasks (downloaded equal to a non-zero total). Tasks not started or
                // still downloading go on to the next checks.
                if(    (((Long) progressPair.first).equals(progressPair.second))&&
                        (((Long) progressPair.first).longValue() != 0))
                    continue;
                if(!downloadTask.isDownloading())
                    continue;

              // Counts a task only if dialog bit 16 is set. For example, dialog flag 0x13 gives
              // 0x10 and is counted, while 0x0F gives 0 and is not.
              if ((downloadTask.getDialogFlag() & 16 & 0x1f) > 0) {
                    ++count;
                }
            }
        }
        this.log.debug("[refreshNotification()] [taskMap size:{}] [count:{}]", Integer.valueOf(this.taskMap.size()), Integer.valueOf(count));
        if (this.lastCount != count) {
            // The old count is kept in a local because the field is updated before listeners are
            // called with (old, new).
            final int lastCount = this.lastCount;
            this.lastCount = count;
            if (this.listeners != null) {
                final List list = this.listeners;
                final DimensionListener[] listenerArray = (DimensionListener[]) list.toArray(new DimensionListener[list.size()]);
                for (int length2 = listenerArray.length, j = 0; j < length2; ++j) {
                    // An exception from one listener is swallowed, so the rest are still notified.
                    try {
                        listenerArray[j].onDimensionChanged(lastCount, this.lastCount);
                    }
                    catch (Exception ex) {}
                }
            }
        }
        // storage is dereferenced here, so this needs onCreate to have run.
        if (count > 0 && storage.isReady()) {
            AppContext.getNotificationProvider().showDownloadNotification(count, lastTask, showTicker);
        }
        else {
            AppContext.getNotificationProvider().cancelDownloadNotification();
        }
    }

    /**
     * Called through DownloadIpcManager after service events. The binding is dropped only when
     * taskMap is empty, which happens only through removeTask, and false is always returned.
     */
    @Override
    public boolean checkForUnbind() {
        this.log.debug("checkForUnbind() taskMap.size()={}", this.taskMap.size());
        if (this.taskMap.size() == 0) {
            DownloadIpcManager.getInstance().unbindService();
        }
        return false;
    }

    // Network types: 1 is wifi, 2, 4 and 8 are mobile networks, 16 is no network.
    @Override
    public boolean onNetworkChanged(final int previousType, final int currentType) {
        this.log.debug("[onNetworkChanged()] [taskmap:{}]", toString());
        // Leaving Wi-Fi reopens the mobile dialog and clears resume-on-mobile for apk and
        // wallpaper tasks, so they are offered the mobile-data dialog again.
        if (previousType == 1) {
            this.dialogShowing = false;
            for (DownloadTask task : (DownloadTask[]) this.taskMap.values().toArray(new DownloadTask[this.taskMap.size()])) {
                final DownloadType info = task.getInfo();
                if (info == DownloadType.apk || info == DownloadType.wallpaper) {
                    task.setResumeOnMobile(false);
                }
            }
        }
        if (currentType == 1) {
            this.log.info("[onChangeToWifiEvent()]");
            final DownloadTask[] tasks = (DownloadTask[]) this.taskMap.values().toArray(new DownloadTask[this.taskMap.size()]);
            for (int j = 0; j < tasks.length; j++) {
                try {
                    // A task not restarted by handleNetworkChange gets start() only while
                    // retryOnWifi is set. The flag is then cleared for the next wifi event.
                    if (!tasks[j].handleNetworkChange(previousType, currentType) && this.retryOnWifi) {
                        tasks[j].start();
                    }
                }
                catch (Exception ex) {
                    this.log.error(LogOwner.songwenjun, ex);
                }
            }
            this.retryOnWifi = false;
        }
        else if (currentType == 8 || currentType == 4 || currentType == 2) {
            this.log.info("[onChangeToGprsEvent()]");
            final DownloadTask[] tasks = (DownloadTask[]) this.taskMap.values().toArray(new DownloadTask[this.taskMap.size()]);
            final List list = new ArrayList();
            for (int j = 0; j < tasks.length; j++) {
                try {
                    if (tasks[j].handleNetworkChange(previousType, currentType)) {
                        continue;
                    }
                    final int flag = tasks[j].getFlag();
                    final int dialogFlag = tasks[j].getDialogFlag();
                    this.log.debug("[onChangeToGprsEvent()] [forceCancel:{}] [currentType:{}] [flag:{}] [dialogFlag:{}] [autoResumeOnGprs:{}] [isSuccess:{}]", new Object[] { tasks[j].isCancelRequested(), currentType, flag, dialogFlag, tasks[j].isResumeOnMobile(), tasks[j].isEnabled() });
                    // flag lists the mobile types the task may use. For example, flag 0x06 on type
                    // 4 gives 4 and the task keeps running, while on type 8 it gives 0 and the
                    // task is paused.
                    if ((flag & currentType & 0x1f) == 0x0) {
                        tasks[j].pause();
                    }
                    // A task whose dialogFlag bit matches this mobile type, and that is not
                    // cancelled, not cleared to resume on mobile and not enabled, is paused and
                    // queued for the dialog.
                    if (!tasks[j].isCancelRequested() && (currentType & dialogFlag & 0x1f) > 0 &&
                            !tasks[j].isResumeOnMobile() && !tasks[j].isEnabled()) {
                        tasks[j].pause();
                        list.add(tasks[j]);
                        this.log.debug("popDialog add task:{}", tasks[j]);
                    }
                }
                catch (Exception ex) {
                    this.log.error(LogOwner.songwenjun, ex);
                }
            }
            // All queued tasks share one dialog, and no new dialog opens while one is on screen.
            if (list.size() > 0 && !this.dialogShowing) {
                this.popDialogs(list);
            }
        }
        else if (currentType == 16) {
            this.log.info("[onChangeToNoNetworkEvent()]");
            final DownloadTask[] tasks = (DownloadTask[]) this.taskMap.values().toArray(new DownloadTask[this.taskMap.size()]);
            boolean showDialog = false;
            for (int j = 0; j < tasks.length; j++) {
                try {
                    if (tasks[j].handleNetworkChange(previousType, currentType)) {
                        continue;
                    }
                    final int dialogFlag = tasks[j].getDialogFlag();
                    this.log.debug("[onChangeToNoNetworkEvent()] [isForceCancel:{}] [currentType:{}] [dialogFlag:{}]", new Object[] { tasks[j].isCancelRequested(), currentType, dialogFlag });
                    // Tasks are not paused here. The dialog is shown once if any uncancelled task
                    // has dialogFlag bit 16.
                    if (!showDialog && !tasks[j].isCancelRequested() && (currentType & dialogFlag) > 0) {
                        showDialog = true;
                    }
                }
                catch (Exception ex) {
                    this.log.error(LogOwner.songwenjun, ex);
                }
            }
            if (showDialog) {
                // showPopup posts the no-network dialog, whose answer sets retryOnWifi.
                this.showPopup();
            }
        }
        return false;
    }

    /**
     * Only an exact key is removed. The task is taken out of the map and nothing else is called on
     * it. An empty or unknown key returns null.
     */
    public DownloadTaskController removeTask(final String key) {
        DownloadTaskController removed = null;
        if (!StringUtils.isEmpty(key)) {
            if (this.taskMap.containsKey(key)) {
                removed = (DownloadTaskController) this.taskMap.remove(key);
                this.log.debug("[removeAndCommit()] [task:{}]", removed);
            }
        }
        return removed;
    }

    public void refreshNotificationNow() {
        this.refreshNotification(false);
    }

    public void showPopup() {
        // Unlike popDialogs, dialogShowing is neither checked nor set, so repeated no-network
        // events can each post a dialog.
        this.mainHandler.post(new Runnable() {

            public void run() {
                AppContext.getDialogProvider().showNoNetworkDialog(new DialogCallback() {
                    // Yes: the waiting tasks start when Wi-Fi comes.
                    public void onAnswer(boolean accepted) {
                        DownloadManager.this.retryOnWifi = accepted;
                    }
                });
            }
        });
    }

    public boolean isDialogShowing() {
        return this.dialogShowing;
    }

    @Override
    public int getUnknownCount() {
        // Delegates to storage, which exists only after onCreate.
        return this.storage.getCount();
    }

    @Override
    public void scheduleRefresh() {
        // Debounces: any pending refresh is dropped and a new one is queued 1500 ms later, so a
        // burst of calls gives one reset 1.5 s after the last call.
        if (this.refreshHandler.hasMessages(6534)) {
            this.refreshHandler.removeMessages(6534);
        }
        final Message message = this.refreshHandler.obtainMessage(6534);
        this.refreshHandler.sendMessageDelayed(message, 1500L);
    }

    @Override
    public ModuleName moduleName() {
        return ModuleName.new_download;
    }

    @Override
    public void onCreate() {
        this.storage = new DownloadStorage(this);
        (this.workerThread = new HandlerThread("download")).start();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.com.selrorix.download.PAUSE_DOWNLOAD");
        intentFilter.addAction("action.com.selrorix.download.RESUME_DOWNLOAD");
        intentFilter.addAction("action.com.selrorix.download.CANCEL_DOWNLOAD");
        intentFilter.addCategory("android.intent.category.DEFAULT");
        this.receiver = new NewDownloadReceiver(this);
        // The receiver handles the pause, resume and cancel broadcast actions listed above.
        AppContext.getContext().registerReceiver(this.receiver, intentFilter);
        AppContext.getDatabase().initDatabase("customer", DownloadTaskSet.class);
        AppContext.getTaskService().initTask(new DownloadApkCheckTask());

        AppContext.getTaskService().initTask(new WindowCheckTask());
        if (!this.isSameProcessType()) {
            // Service callbacks then ask this manager to unbind the download service once no tasks remain.
            DownloadIpcManager.getInstance().setIdleListener(this);
        }
        else {
            // Only in the local-process case are saved downloads reloaded, 10000 ms after
            // onCreate. Each saved row becomes a SingleDownloadTask that is registered under its
            // URL and started.
            TaskScheduler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final TaskRegistry taskRegistry = (TaskRegistry) AppContext.getDatabase().getDbHelper(DatabaseTable.download_info);
                    if (taskRegistry != null) {
                        final List items = taskRegistry.getTasks();
                        if (items != null) {
                            for (final SavedDownload savedDownload : (List<SavedDownload>) items) {
                                DownloadManager.this.log.info("reload download data:" + savedDownload.getKey() + " " + savedDownload.getFileData().getDownloadUrl());
                                final SingleDownloadTask singleDownloadTask = new SingleDownloadTask(savedDownload, DownloadManager.this, DownloadManager.this.workerThread.getLooper());
                                String key = singleDownloadTask.getUrl();
                                // Rows without a URL are skipped, because ConcurrentHashMap
                                // rejects null keys.
                                if(key == null) continue;
                                DownloadManager.this.taskMap.put(key, singleDownloadTask);
                                singleDownloadTask.start();
                            }
                        }
                    }
                    else {
                        DownloadManager.this.log.warn("download info database is null!!!!");
                    }
                }
            }, 10000L);
        }
    }

    @Override
    public void onDestroy() {

        try {
            // The listener is cleared first so later service callbacks no longer reach this
            // manager. Errors are logged so super.onDestroy still runs. onCreate registers the
            // receiver again.
            DownloadIpcManager.getInstance().clearIdleListener();
            DownloadIpcManager.getInstance().unbindService();
            AppContext.getContext().unregisterReceiver(this.receiver);

        } catch (Exception ex) {
            log.error(LogOwner.songwenjun, ex);
        }


        // Runs even when the cleanup above throws, since that exception is caught and logged.
        super.onDestroy();
    }

    @Override
    public String toString() {
        // Lists every task followed by lastTask. It is called from debug logs in getTaskInner and
        // onNetworkChanged, so each of those calls walks the whole map.
        final StringBuilder sb=new StringBuilder();
        final Iterator<DownloadTask> iterator = this.taskMap.values().iterator();
        sb.append("[taskMap:");
        while(iterator.hasNext()) {
            sb.append(iterator.next().toString()).append(",");
        }
        sb.append(",");
        sb.append("lastone[").append(this.lastTask).append("]");
        sb.append("]");
        return sb.toString();
    }
}
