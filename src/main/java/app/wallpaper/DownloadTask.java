/*
 * Abstract download task that holds one download's state (key, request, byte counts, network and
 * dialog masks, server URL list) and fans its lifecycle out to listeners and a parent group.
 * start() and startAsync check the cancel and started flags, the manager's current network type,
 * the flag mask and the dialog mask, then post doStart to the work handler. Subclasses supply
 * doStart, doPause and doCancel. The on* callbacks do their reporting and database work, then call
 * every registered listener over a snapshot array, logging and skipping any listener that throws.
 * The notify* methods run the local callback first, then forward to the parent TaskGroup when one
 * is set.
 */
package app.wallpaper;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.selrorix.common.lib.data.download.CustomerDownloadTaskData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DownloadTask implements DownloadTaskController,DownloadPolicy
{
    /**
     * Download task has its own handler to deliver download events.
     */
    private final Handler                              workHandler;
    /**
     * Handler on the main looper; startAsync posts showDialog through it when it is called from
     * another thread.
     */
    private final Handler                              mainHandler;
    /**
     * Registered DownloadPolicy listeners. The callbacks copy the list to an array under its lock,
     * so a listener that calls accept() from inside a callback does not disturb the loop.
     */
    private final ArrayList listeners;
    /**
     * Identity of the task: getUrl() returns it, hashCode and findByKey use it, and the apk resume
     * record is saved and removed by it. The request constructor takes it from the file path.
     */
    private final String                               key;                                              // key.
    private final MediaResource request  ;
    /**
     * Total length in bytes, where 0 means unknown. It is filled from taskData on start, from
     * onSizeChanged, or from the saved file's size in onFinish.
     */
    private long                                       totalBytes;                                       // totalSize
    /**
     * Bytes done so far. onRun sets it, and startAsync seeds it from the partial file.
     */
    private long                                       downloadedBytes;                                  // /downloadSize
    /**
     * Bit mask of network types on which downloading is allowed. start() and onNetworkChanged() AND it with
     * the current type, and zero means not allowed.
     */
    private int                                        flag;
    /**
     * Bit mask of types for which start() shows a dialog or popup instead of downloading.
     * setDialogFlag keeps only the low five bits, and getDialogFlag() returns it.
     */
    private int                                        dialogFlag;
    /**
     * Stored only; convertPriority maps such a value to a ThreadPriority.
     */
    private DownloadPriority priority;
    /**
     * findByTag matches on it through toString().
     */
    private Object                                     tag;
    private Logger logger = LoggerFactory.getLogger(DownloadTask.class);

    /**
     * Only cancel() sets it and nothing here clears it, so start() and pause() throw from then on.
     */
    private AtomicBoolean canceled  = new AtomicBoolean(false); /* Flag of task cancel status. */

    /**
     * Null until setState is called; isDownloading treats null as not downloading.
     */
    private TaskState state;

    /**
     * When true, onNetworkChanged may restart on type 0x01 even if that type's dialog bit is set.
     */
    private boolean                                    resumable       = true;
    /**
     * When true, onNetworkChanged and startAsync ignore the dialog mask for types other than 0x01
     * (startAsync still honours it for 0x10).
     */
    private boolean                                    resumeOnMobile  = false;

    private DownloadTaskInfo listener;
    private boolean                                    autoResume;
    /**
     * UrlDownloadTask writes straight to the save path, not the temporary file, when this is true
     * and the file already exists.
     */
    private boolean                                    preferWifi; 
    private DownloadManager reporter;
    /**
     * Set by startAsync before doStart is posted and cleared when UrlDownloadTask.doStart returns,
     * so at most one start is pending or running.
     */
    private AtomicBoolean                              started         = new AtomicBoolean(false); /* flag of start */
    /**
     * Time of the last "run" event; onRun uses it to throttle those events.
     */
    private long lastReportTime   = 0L;
    /**
     * Full download URL built by the subclass; it is saved as the persisted record's url.
     */
    private String fileName;                                /* url */
    /**
     * -1 means unset, and getSize then falls back to the parent group's size.
     */
    private long size            = -1L;
    /**
     * Customer task record. When it is present, reportTaskData and onSizeChanged write progress
     * and totals to the downloadtask table.
     */
    private CustomerDownloadTaskData taskData;
    private DownloadType type;
    private String savePath;

    private NetworkChangeListener networkChecker;
    /**
     * Group that the notify* methods and handleException forward to; null for a standalone task.
     */
    private TaskGroup parentHandler;
    /**
     * Server base addresses. urlIndex is the one in use and urlStartIndex is where rotation began,
     * so switchUrl stops after one full cycle.
     */
    private String[] urls;
    private int                                        urlIndex;
    private int urlStartIndex;

    /**
     * Starts with an empty MediaResource. The work handler runs on the given looper, where doStart
     * executes. flag stays 0 until setType or setFlag is called, so start() pauses on every
     * network type except 0x10.
     */
    public DownloadTask(String key, DownloadManager reporter,
                        android.os.Looper looper)
    {
        this.key = key;
        this.request = new MediaResource();
        this.reporter = reporter;
        this.workHandler = new Handler(looper);
        this.mainHandler = new Handler(Looper.getMainLooper());

        listeners = new ArrayList();
    }

    /**
     * Keys the task by the request's file path. The type and masks stay unset until setType is
     * called.
     */
    public DownloadTask(MediaResource request, DownloadManager reporter,
                        android.os.Looper looper)
    {
        this.key = request.getFilePath();
        this.request = request;
        this.reporter = reporter;
        this.workHandler = new Handler(looper);
        this.mainHandler = new Handler(Looper.getMainLooper());
        listeners = new ArrayList();
    }

    /**
     * Rebuilds a task from a persisted SavedDownload. autoResume is read from isAutoRename and
     * preferWifi from isAutoResume, and saveDownloadInfo writes them back the same crossed way so
     * the pair round-trips. setType runs first, so the stored dialogFlag and flag then overwrite
     * its defaults.
     */
    public DownloadTask(SavedDownload fileTask, DownloadManager reporter,
                        android.os.Looper looper)
    {
        this.key = fileTask.getKey();
        this.request = fileTask.getFileData();
        this.reporter = reporter;
        this.workHandler = new Handler(looper);
        this.mainHandler = new Handler(Looper.getMainLooper());
        listeners = new ArrayList();
        this.autoResume = fileTask.isAutoRename();
        this.preferWifi = fileTask.isAutoResume();
        this.setType(fileTask.getDownloadType());
        this.dialogFlag = fileTask.getDialogFlag();
        this.flag = fileTask.getFlag();
        this.savePath = FilePaths.getStoragePath(fileTask.getSavePath());
        this.fileName = fileTask.getUrl();

    }

    /**
     * True only when the state is CANCELLED and cancel() was called. A network pause sets
     * CANCELLED but leaves the flag clear, so it reads false here.
     */
    public boolean isCancelled()
    {
        return getState() == TaskState.CANCELLED && canceled.get();
    }

    @Override
    public boolean isEnabled()
    {
        // reportTaskData uses this to mark the customer record complete at 100 progress.
        return getState() == TaskState.SUCCESS;
    }

    public Object getTag()
    {
        return tag;
    }

    public TaskState getState()
    {
        return state;
    }

    public String getFileName()
    {
        return fileName;
    }

    protected String[] getUrls()
    {
        return urls;
    }

    protected int getUrlIndex()
    {
        return urlIndex;
    }

    protected int getUrlStartIndex()
    {
        return urlStartIndex;
    }

    protected AtomicBoolean getStarted()
    {
        return started;
    }

    protected Handler getWorkHandler()
    {
        return workHandler;
    }

    /**
     * Download task's size.
     * 
     * @return the size.
     */
    public long getSize()
    {
        TaskGroup group = getParentHandler();
        // An own size (0 or more) wins. Example: size -1 with a parent gives the group's size,
        // while size -1 without a parent returns -1 unchanged.
        return group == null ? this.size : this.size < 0L ? group.getSize() : this.size;
    }

    /**
     * Maps the five priority levels in order from highest to UI_TOP down to lowest to BG_LOW. Null
     * and middle both give DEFAULT.
     */
    public static ThreadPriority convertPriority(DownloadPriority priority)
    {
        ThreadPriority result;
        if (priority == null)
        {
            result = ThreadPriority.DEFAULT;
        }
        else
        {
            switch (priority)
            {
                case highest:
                    result = ThreadPriority.UI_TOP;
                    break;
                case high:
                    result = ThreadPriority.UI_LOW;
                    break;
                case middle:
                    result = ThreadPriority.DEFAULT;
                    break;
                case low:
                    result = ThreadPriority.BG_TOP;
                    break;
                case lowest:
                    result = ThreadPriority.BG_LOW;
                    break;
                default:
                    result = ThreadPriority.DEFAULT;
                    break;
            }
        }
        return result;
    }

    public DownloadTask findByTag(Object tag)
    {
        // Tags are compared by toString(), so distinct objects with equal string forms match. A
        // null on either side never matches.
        return tag == null || getTag() == null || !tag.toString().equals(getTag().toString()) ? null : this;
    }

    @Override
    public void setFlag(int flag)
    {
        logger.error("setFlag = {} --------- key:{}", flag, getUrl());
        this.flag = flag;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public void setTaskData(CustomerDownloadTaskData taskData)
    {
        this.taskData = taskData;
    }

    public void setSavePath(String savePath)
    {
        this.savePath = savePath;
    }

    protected void setParentHandler(TaskGroup parentHandler)
    {
        this.parentHandler = parentHandler;
    }

    public void setState(TaskState state)
    {
        logger.debug("setState :{}", state);
        this.state = state;
    }

    public void setListener(DownloadTaskInfo listener)
    {
        this.listener = listener;
    }

    /**
     * Only forwards to listeners; it does no reporting or database work.
     */
    @Override
    public void onDiskAvailable(DownloadTaskController task, long availableCount)
    {
        logger.debug("[onDiskAvailableTense] [key:{}] [availableCount:{}]",
                     task.getUrl(),
                     availableCount);

        synchronized (listeners)
        {
            if (!listeners.isEmpty())
            {
                final DownloadPolicy[] listenerArray = (DownloadPolicy[]) listeners.toArray(new DownloadPolicy[listeners.size()]);
                for (DownloadPolicy listener : listenerArray)
                {
                    try
                    {
                        listener.onDiskAvailable(task, availableCount);
                    }
                    catch (Exception ex)
                    {
                        logger.error(LogOwner.zhangbo, ex);
                    }
                }
            }
        }
    }

    /**
     * Both branches set flag 0x0F, allowing types 0x01 through 0x08 but never 0x10. thumbnail asks
     * for no dialog and turns both resume switches on. Every other type sets all five dialog bits
     * and turns both switches off.
     */
    public void setType(DownloadType type)
    {
        this.type = type;

        switch (type)
        {
            case thumbnail:
                setFlag(0x00000000 | 0x0000000F);
                setDialogFlag(0x00000000 | 0x00000000);
                setResumeOnMobile(true);
                setResumable(true);
                break;

            default:
                setFlag(0x00000000 | 0x0000000F);
                setDialogFlag(0x00000000 | 0x0000001F);
                setResumeOnMobile(false);
                setResumable(false);
                break;
        }
    }

    protected void setUrls(String[] urls)
    {
        this.urls = urls;
    }

    /**
     * Restarts only a task in FAILURE or CANCELLED state whose cancel() was never called. Type
     * 0x01 needs its flag bit plus either resumable or a clear dialog bit; 0x10 never restarts;
     * any other type needs its flag bit plus either resumeOnMobile or a clear dialog bit. Example:
     * a default-type task (flag 0x0F, dialogFlag 0x1F) on type 0x02 has the flag bit but also the
     * dialog bit, so it stays paused. Returns true whenever start() was called, whatever start()
     * returned.
     */
    @Override
    public boolean onNetworkChanged(int oldState, int newState)
    {
        boolean shouldStartTask = false;

        logger.info("[onNetworkChanged()] [{}] [old:{}] [current:{}]",
                    key,
                    oldState,
                    newState);

        if ((getState() == TaskState.FAILURE || getState() == TaskState.CANCELLED) && !isCancelRequested())
        {
            switch (newState)
            {
                case 0x00000001:
                    if ((flag & newState) > 0
                         && (resumable || (newState & 0x0000001F & dialogFlag) == 0))
                    {
                        start();
                        shouldStartTask = true;
                    }
                    break;
                case 0x00000010:
                    break;
                default:
                    if ((flag & newState) > 0
                         && (resumeOnMobile || (newState & 0x0000001F & dialogFlag) == 0))
                    {
                        start();
                        shouldStartTask = true;
                    }
                    break;
            }
        }
        return shouldStartTask;
    }

    /**
     * Reports "start", refreshes the notification and writes task data and the apk resume record
     * before any listener runs. It then registers the task with the task service; onCancel and
     * onFinish unregister it. Always returns false.
     */
    @Override
    public boolean onStart(DownloadTaskController task)
    {
        logger.debug("[onStart] [key:{}]", task.getUrl());

        reporter.reportEvent(task, "start", null);
        reporter.refreshNotification(true);
        reportTaskData();
        saveDownloadInfo();

        synchronized (listeners)
        {
            final DownloadPolicy[] listenerArray = (DownloadPolicy[]) listeners.toArray(new DownloadPolicy[listeners.size()]);
            for (DownloadPolicy listener : listenerArray)
            {
                try
                {
                    listener.onStart(task);
                }
                catch (Exception ex)
                {
                    logger.error(LogOwner.zhangbo, ex);
                }
            }
        }
        AppContext.getTaskService().register(this);
        return false;
    }

    /**
     * Persists a resumable record for apk tasks with no dialog bits set, and for an apk task that
     * waits (paused for a dialog). removeDownloadInfo deletes it by key.
     */
    private void saveDownloadInfo()
    {
        if (getInfo() == DownloadType.apk)
        {
            // The second case covers the dialog and popup pauses in startAsync, which call this
            // while the task is not in a downloading state.
            if ((dialogFlag & 0x1f) == 0 || !isDownloading())
            {
                SavedDownload approvedTask = new SavedDownload();
                approvedTask.setAutoRename(autoResume);
                approvedTask.setAutoResume(preferWifi);
                approvedTask.setDialogFlag(dialogFlag);
                approvedTask.setDownloadType(getInfo());
                approvedTask.getFileData().setDownloadUrl(getRequest().getDownloadUrl());
                approvedTask.getFileData().setFilePath(getRequest().getFilePath());
                approvedTask.getFileData().setFileLength(getRequest().getFileLength());
                approvedTask.getFileData().setFileHash(getRequest().getFileHash());
                approvedTask.setFlag(flag);
                approvedTask.setKey(key);
                // A standalone task stores an empty parent key.
                approvedTask.setParentKey(getParentHandler() != null ? getParentHandler().getUrl() : "");
                approvedTask.setSavePath(savePath);
                approvedTask.setUrl(fileName);
                logger.info(
                             "updateOrInsertDownloadInfoDatabase fileData:{}",
                             getRequest().getDownloadUrl());
                ((TaskRegistry) AppContext.getDatabase().getDbHelper(DatabaseTable.download_info)).saveTask(approvedTask);

            }
        }
    }

    @Override
    public boolean onRun(DownloadTaskController task, long currentLength,
                                    long totalLength)
    {
        logger.debug("[onRun] [key:{}] [{}/{}]",
                task.getUrl(),
                currentLength,
                totalLength);

        // Kept even when the event is throttled, so getProgressPair and reportTaskData see every
        // update.
        downloadedBytes = currentLength;

        // lastReportTime starts at 0, so the first call always reports. Example: after a report at
        // T, a call at T+3000 does not report and one at T+3001 does. Listeners still get every
        // call.
        if (System.currentTimeMillis() - lastReportTime > 3000)
        {
            lastReportTime = System.currentTimeMillis();
            reporter.reportEvent(task, "run", currentLength + "/" + totalLength);
        }

        synchronized (listeners)
        {
            if (!listeners.isEmpty())
            {
                final DownloadPolicy[] listenerArray = (DownloadPolicy[]) listeners.toArray(new DownloadPolicy[listeners.size()]);

                for (DownloadPolicy listener : listenerArray)
                {
                    try
                    {
                        listener.onRun(task, currentLength, totalLength);
                    }
                    catch (Exception ex)
                    {
                        logger.error(LogOwner.zhangbo, ex);
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean onError(DownloadTaskController task, RangeInfo exception)
    {
        // The exception is dereferenced here, so it must be non-null.
        logger.debug("[onException] [key:{}] [exception:{}]",
                     task.getUrl(),
                     exception.toString());

        // Task data is written and "exception" is reported before the listeners run.
        reportTaskData();
        reporter.reportEvent(task, "exception", exception.toString());
        reporter.refreshNotificationNow();

        synchronized (listeners)
        {
            if (!listeners.isEmpty())
            {
                final DownloadPolicy[] listenerArray = (DownloadPolicy[]) listeners.toArray(new DownloadPolicy[listeners.size()]);
                for (DownloadPolicy listener : listenerArray)
                {
                    try
                    {
                        listener.onError(task, exception);
                    }
                    catch (Exception ex)
                    {
                        logger.error(LogOwner.zhangbo, ex);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Add a listener to task.
     * 
     * @param listener the listener.
     * @return true if task is added. false if has not added.
     */
    @Override
    public boolean accept(DownloadPolicy listener)
    {
        boolean result = false;

        // Null listeners and already-registered listeners (by equals) are rejected and give false.
        if (listener != null && !listeners.contains(listener))
        {
            synchronized (listeners)
            {
                result = listeners.add(listener);
            }
        }
        return result;
    }

    @Override
    public boolean start()
    {
        return startAsync(true);
    }

    /**
     * Runs every gate on the caller's thread and only then posts doStart(async). Returns true only
     * when that post succeeds. Throws after cancel(). Returns false while downloading or already
     * started, and also when the task pauses for the network or a dialog.
     */
    public boolean startAsync(final boolean async)
    {
        boolean result = false;

        logger.debug("[start()] [key:{}]", getUrl());

        if (canceled.get())
        {
            throw new IllegalStateException("The DownloadTask is already canceled! New one to do it~");
        }

        // isDownloading covers states up to LOADING; started covers the gap between posting and
        // doStart finishing.
        if (isDownloading() || started.get())
        {
            logger.warn("The task is Downloading key:{}", getUrl());
            return result;
        }

        // The manager supplies the current network type as a single bit. Type 0x10 skips the flag
        // check below.
        final int networkType = reporter.getUnknownCount();
        if (networkType != 0x00000010)
        {
            // A disallowed network pauses the task: state CANCELLED with the cancel flag clear, so
            // onNetworkChanged restarts it when an allowed network comes.
            if ((getFlag() & networkType) == 0)
            {
                logger.debug("can't download in current type :{} ,flag:{}",
                               networkType,
                               getFlag());

                setState(TaskState.CANCELLED);
                notifyPause(this);
                return result;
            }
        }

        // An unknown total is seeded from the customer record's stored length, using 0 as the
        // fallback.
        if (totalBytes <= 0 && taskData != null)
        {
            totalBytes = StringUtils.parseLongOr(taskData.getTotalLength(), 0);
        }

        // The resume offset comes from the partial file (.vlifetemp) at the save path. Only
        // positive sizes are taken.
        if (downloadedBytes <= 0 && request != null)
        {
            long count = FileUtils.getFileSize(getSavePath() + ".vlifetemp");
            if (count > 0)
            {
                downloadedBytes = count;
            }
        }

        logger.debug("[start()] [type:{}] [flag:{}] [dialogFlag:{}]",
                       networkType,
                       flag,
                       dialogFlag);

        // When this type's dialog bit is set (and mobile data is not allowed), the task pauses and
        // saves instead of starting.
        if (networkType != 0x00000001 && (dialogFlag & networkType) > 0 && !(resumeOnMobile && networkType != 0x00000010))
        {
            switch (networkType)
            {
                case 0x00000002:
                case 0x00000004:
                case 0x00000008:
                    // If a dialog is already showing, the task is not paused; it breaks out and
                    // goes on to start.
                    if (!reporter.isDialogShowing())
                    {
                        // showDialog must run on the main thread. Off that thread it is posted,
                        // and the pause and save below happen at once without waiting for it.
                        if (Looper.myLooper() == Looper.getMainLooper())
                        {
                            showDialog();
                        }
                        else
                        {
                            mainHandler.post(new Runnable()
                            {
                                public void run()
                                {
                                    showDialog();
                                }
                            });
                        }
                        notifyPause(this);
                        saveDownloadInfo();
                        return result;
                    }
                    break;

                case 0x00000010:
                    reporter.showPopup();
                    notifyPause(this);
                    saveDownloadInfo();
                    return result;
                default:
                    break;
            }
        }

        logger.debug("[start()] [type:{}] [flag:{}] [dialogFlag:{}]",
                       networkType,
                       getFlag(),
                       getDialogFlag());

        // Marked before posting, so a start() arriving before doStart runs returns early. Of two
        // starts passing the checks together, only the one that marks it posts.
        if (!started.compareAndSet(false, true))
        {
            return result;
        }

        // Returns Handler.post's result, which is false when the work looper is quitting. The
        // async flag is passed through to the subclass.
        result = workHandler.post(new Runnable()
        {
            public void run()
            {
                doStart(async);
            }
        });
        return result;
    }

    public DownloadTask findByKey(String key)
    {
        // TextUtils.equals treats two nulls as equal, so a null key matches a task whose key is
        // null.
        return !TextUtils.equals(key, getUrl()) ? null : this;
    }

    @Override
    public void setDialogFlag(int dialogFlag)
    {
        this.dialogFlag = dialogFlag & 0x1f;
    }

    public void setTotalBytes(long totalBytes)
    {
        this.totalBytes = totalBytes;
    }

    public void setTag(Object tag)
    {
        this.tag = tag;
    }

    /**
     * Local listeners are called first, then the parent group.
     */
    public void notifyDiskAvailable(DownloadTaskController task, long availableCount)
    {
        onDiskAvailable(task, availableCount);
        if (getParentHandler() != null)
        {
            getParentHandler().notifyDiskAvailable(task, availableCount);
        }
    }

    final void showDialog()
    {
        // Hands this task alone to the manager's dialog queue.
        reporter.popDialogs(Collections.singletonList(this));
    }

    @Override
    public void onSizeChanged(DownloadTaskController task, long oldLength, long newLength)
    {
        logger.debug("[onSizeChanged] [key:{}] [{}->{}]",
                task.getUrl(),
                oldLength,
                newLength);

        // The new total is stored and written to the customer record before the listeners run. A
        // database failure is logged and does not stop them.
        totalBytes = newLength;

        if (taskData != null)
        {
            try
            {
                taskData.setTotalLength(String.valueOf(newLength));
                ((DownloadTaskDao) AppContext.getDatabase().getDbHelper(DatabaseTable.downloadtask)).update(taskData);
            }
            catch (Exception ex)
            {
                logger.error(LogOwner.zhangbo, ex);
            }
        }

        synchronized (listeners)
        {
            if (!listeners.isEmpty())
            {
                final DownloadPolicy[] listenerArray = (DownloadPolicy[]) listeners.toArray(new DownloadPolicy[listeners.size()]);
                for (DownloadPolicy listener : listenerArray)
                {
                    try
                    {
                        listener.onSizeChanged(task, oldLength, newLength);
                    }
                    catch (Exception ex)
                    {
                        logger.error(LogOwner.zhangbo, ex);
                    }
                }
            }
        }
    }

    @Override
    public void setPriority(DownloadPriority priority)
    {
        this.priority = priority;
    }

    public void setAutoResume(boolean autoResume)
    {
        this.autoResume = autoResume;
    }

    /**
     * If networkChecker returns true, this task's own onNetworkChanged is skipped.
     */
    public boolean handleNetworkChange(int oldState, int newState)
    {
        return networkChecker != null && networkChecker.onNetworkChanged(oldState, newState) || onNetworkChanged(oldState, newState);
    }

    @Override
    public boolean onCancel(DownloadTaskController task)
    {
        // Order: unregister, write final task data, delete the apk resume record, report "cancel",
        // notify listeners, then remove the task from the manager by key and refresh the
        // notification.
        logger.debug("[onCancel] [key:{}]", task.getUrl());

        AppContext.getTaskService().unregister(this);
        reportTaskData();
        removeDownloadInfo();

        reporter.reportEvent(task, "cancel", null);

        synchronized (listeners)
        {
            if (!listeners.isEmpty())
            {
                final DownloadPolicy[] listenerArray = (DownloadPolicy[]) listeners.toArray(new DownloadPolicy[listeners.size()]);

                for (DownloadPolicy listener : listenerArray)
                {
                    try
                    {
                        listener.onCancel(task);
                    }
                    catch (Exception ex)
                    {
                        logger.error(LogOwner.zhangbo, ex);
                    }
                }
            }
        }
        reporter.removeTask(getUrl());
        reporter.refreshNotificationNow();

        return false;
    }

    // The default policy to handle exception.
    public boolean handleException(DownloadTaskController task, RangeInfo exception)
    {
        // The error is always reported locally first. The result is true only when a parent group
        // handles it, so a standalone task always gets false.
        onError(task, exception);
        TaskGroup parentHandler = getParentHandler();
        return parentHandler != null && parentHandler.handleException(task, exception);
    }

    private void removeDownloadInfo()
    {
        if (getInfo() == DownloadType.apk)
        {
            ((TaskRegistry) AppContext.getDatabase().getDbHelper(DatabaseTable.download_info)).removeTask(key);
        }
    }

    private void saveDownloadFileList()
    {
        // Called from onFinish. It adds a row only when a save path exists and getSize() is
        // positive, so a size of -1 with no parent writes nothing.
        String savePath = getSavePath();
        if (!TextUtils.isEmpty(savePath))
        {
            long fileSize = getSize();
            if (fileSize > 0)
            {
                DownloadFileInfo fileInfo = new DownloadFileInfo();
                fileInfo.setPath(savePath);
                fileInfo.setSize(fileSize);
                ((DownloadFileListTable) AppContext.getDatabase()
                        .getDbHelper(DatabaseTable.download_file_list))
                        .insert(fileInfo);
            }
        }
    }

    protected String getUrlAt(int index)
    {
        // The caller must pass an index within urls.
        return urls[index];
    }

    @Override
    public void cancel()
    {
        logger.error("[cancel()] [key:{}] [tag:{}]", getUrl(), getTag());

        // Only the first call runs doCancel; later calls just log. The flag stays set, so the task
        // cannot be started again and a new task is needed.
        if (canceled.compareAndSet(false, true))
        {
            doCancel();
        }
        else
        {
            logger.error(LogOwner.zhangbo,
                         "The DownloadTask is already canceled! New one to do it~");
        }
    }

    @Override
    public void pause()
    {
        logger.debug("[pause()] [key:{}] [{}/{}]", getUrl(), downloadedBytes, totalBytes);

        // Throws after cancel(). Otherwise it delegates to doPause whatever the current state is.
        if (canceled.get())
        {
            throw new IllegalStateException("The DownloadTask is already canceled! New one to do it~");
        }
        doPause();
    }

    protected void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public void setResumeOnMobile(boolean resumeOnMobile)
    {
        this.resumeOnMobile = resumeOnMobile;
    }

    public void setPreferWifi(boolean preferWifi)
    {
        this.preferWifi = preferWifi;
    }

    public void setResumable(boolean resumable)
    {
        this.resumable = resumable;
    }

    protected void setUrlIndex(int index)
    {
        this.urlIndex = index;
    }

    public boolean notifyProgress(DownloadTaskController task, long currentLength, long totalLength)
    {
        // The local onRun always runs. The return is true only when a parent handles the progress.
        onRun(task, currentLength, totalLength);
        return getParentHandler() != null && getParentHandler().notifyProgress(task, currentLength, totalLength);
    }

    public void notifySizeChanged(DownloadTaskController task, long oldLength, long newLength)
    {
        onSizeChanged(task, oldLength, newLength);
        if (getParentHandler() != null)
        {
            getParentHandler().notifySizeChanged(task, oldLength, newLength);
        }
    }

    /**
     * The policy of <Code>onPause</Code>.
     * 
     * @param task the task.
     */
    @Override
    public boolean onPause(DownloadTaskController task)
    {
        logger.debug("[onPause] [key:{}]", task.getUrl());

        // Writes progress and the total to the customer record; the reporter event is skipped, but
        // the notification is refreshed after the listeners.
        reportTaskData();

        synchronized (listeners)
        {
            if (!listeners.isEmpty())
            {
                final DownloadPolicy[] listenerArray = (DownloadPolicy[]) listeners.toArray(new DownloadPolicy[listeners.size()]);
                for (DownloadPolicy listener : listenerArray)
                {
                    try
                    {
                        listener.onPause(task);
                    }
                    catch (Exception ex)
                    {
                        logger.error(LogOwner.zhangbo, ex);
                    }
                }
            }
        }
        reporter.refreshNotificationNow();
        return false;
    }

    protected abstract void doCancel();

    private void reportTaskData()
    {
        logger.info("customerDownloadTaskData:{} totalLength:{}",taskData,totalBytes);
        // Does nothing without taskData. On success it marks the record complete at 100 progress;
        // otherwise it formats progress from getProgressPair. The total length is written in both
        // cases.
        if (taskData != null)
        {
            if (isEnabled())
            {
                taskData.setCompleteTime(String.valueOf(System.currentTimeMillis()));
                taskData.setState("1");
                taskData.setFinished("1");
                taskData.setErrorCode("0");
                taskData.setProgress("100");
            }
            else
            {
                Pair< ? , ? > pair = getProgressPair();
                taskData.setProgress(StringUtils.formatProgress(pair));
            }

            taskData.setTotalLength(String.valueOf(totalBytes));
            ((DownloadTaskDao) AppContext.getDatabase()
                                 .getDbHelper(DatabaseTable.downloadtask))
                    .update(taskData);

        }
    }

    protected void setUrlStartIndex(int startIndex)
    {
        this.urlStartIndex = startIndex;
    }

    /**
     * The policy of <Code>onResume</Code>.
     * 
     * @param task the task.
     */
    @Override
    public boolean onResume(DownloadTaskController task)
    {
        logger.debug("[onResume] [key:{}]", task.getUrl());

        // Writes task data and calls the listeners; no reporter event is sent.
        reportTaskData();

        synchronized (listeners)
        {
            final DownloadPolicy[] listenerArray = (DownloadPolicy[]) listeners.toArray(new DownloadPolicy[listeners.size()]);
            for (DownloadPolicy listener : listenerArray)
            {
                try
                {
                    listener.onResume(task);
                }
                catch (Exception ex)
                {
                    logger.error(LogOwner.zhangbo, "[onResume]", ex);
                }
            }
        }
        return false;
    }

    protected abstract void doPause();

    protected abstract void doStart(boolean async);

    public boolean notifyStart(DownloadTaskController task)
    {
        // onStart's reporting and saving happen before the parent group hears of the start.
        onStart(task);
        return getParentHandler() != null && getParentHandler().notifyStart(task);
    }

    public boolean isPreferWifi()
    {
        return preferWifi;
    }

    public boolean notifyPause(DownloadTaskController task)
    {
        onPause(task);
        return getParentHandler() != null && getParentHandler().notifyPause(task);
    }

    public boolean isAutoResume()
    {
        return autoResume;
    }

    public boolean notifyResume(DownloadTaskController task)
    {
        onResume(task);
        return getParentHandler() != null && getParentHandler().notifyResume(task);
    }

    @Override
    public int hashCode()
    {
        // Returns 31 plus the key's hash, or 31 for a null key.
        int result = 31;
        result += key == null ? 0 : key.hashCode();
        return result;
    }

    public DownloadPriority getPriority()
    {
        return priority;
    }

    public boolean notifyCancel(DownloadTaskController task)
    {
        onCancel(task);
        return getParentHandler() != null && getParentHandler().notifyCancel(task);
    }

    /**
     * Moves to the next server address, wrapping from the end to 0, and returns true. If the move
     * lands back on urlStartIndex, it steps urlIndex back one and returns false. Example: 3 urls
     * with start 1 and index 2 wrap to 0 and return true; from 0 the next is 1, equal to the
     * start, so the index returns to 0 and the result is false. A single url, or a file path that
     * is already an http(s) URL, never switches.
     */
    public boolean switchUrl()
    {
        boolean result = false;

        String filePath = getRequest().getFilePath();
        if (urls.length != 1 && !filePath.startsWith("http://") && !filePath.startsWith("https://"))
        {
            urlIndex++;
            if (urlIndex == urls.length)
            {
                urlIndex = 0;
            }

            if (urlIndex == urlStartIndex)
            {
                urlIndex--;
            }
            else
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * The finish work lives in onFinish. Without a parent the task is removed from the manager
     * here; with one, the group's result is returned and this method does not remove it.
     */
    public boolean notifyFinish(DownloadTaskController task)
    {
        onFinish(task);
        if (getParentHandler() != null)
        {
            return getParentHandler().notifyFinish(task);
        }
        else
        {
            reporter.removeTask(task.getUrl());
        }
        return false;
    }

    @Override
    public DownloadType getInfo()
    {
        return type;
    }

    @Override
    public CustomerDownloadTaskData getData()
    {
        return taskData;
    }

    @Override
    public boolean onFinish(DownloadTaskController task)
    {
        logger.debug("[onFinish] [key:{}]", task.getUrl());

        // Order: unregister, size fallback, final task data, delete the apk resume record, add to
        // the file list, refresh, report "finish", then listeners.
        AppContext.getTaskService().unregister(this);

        // Fall back to the size of the saved file when the total length is unknown.
        if (totalBytes == 0)
        {
            String savePath = getSavePath();
            logger.debug("updateDatabasePercent:{}", savePath);
            if (savePath != null)
            {
                totalBytes = FileUtils.getFileSize(savePath);
            }
        }

        reportTaskData();
        removeDownloadInfo();
        saveDownloadFileList();
        reporter.refreshNotificationNow();
        reporter.reportEvent(task, "finish", null);

        synchronized (listeners)
        {
            if (!listeners.isEmpty())
            {
                final DownloadPolicy[] listenerArray = (DownloadPolicy[]) listeners.toArray(new DownloadPolicy[listeners.size()]);
                for (DownloadPolicy listener : listenerArray)
                {
                    try
                    {
                        listener.onFinish(task);
                    }
                    catch (Exception ex)
                    {
                        logger.error(LogOwner.zhangbo, ex);
                    }
                }
            }
        }
        return false;
    }

    @Override
    public String getUrl()
    {
        return key;
    }

    public TaskGroup getParentHandler()
    {
        return parentHandler;
    }

    public Pair<Long, Long> getProgressPair()
    {
        // With nothing known it returns 0 of 1 rather than 0 of 0. Any other combination,
        // including a count over an unknown total, is returned as is.
        return totalBytes == 0 && downloadedBytes == 0 ? new Pair<Long, Long>(0L, 1L)
                : new Pair<Long, Long>(downloadedBytes, totalBytes);
    }

    /**
     * @return whether task is downloading.
     */
    public boolean isDownloading()
    {
        // True for LOADING and every state declared before it in TaskState.
        return getState() != null && getState().ordinal() <= TaskState.LOADING.ordinal();
    }

    public String getSavePath()
    {
        return savePath;
    }

    public MediaResource getRequest()
    {
        return request;
    }

    public int getFlag()
    {
        return flag;
    }

    /**
     * Returns the dialog mask. getPriority returns the stored DownloadPriority.
     */
    @Override
    public int getDialogFlag()
    {
        return dialogFlag;
    }

    @Override
    public String toString()
    {
        // The canceled flag, autoResume and preferWifi appear as short two-letter markers. A fixed
        // placeholder stands in when taskData is null.
        return new StringBuilder().append("[")
                                           .append(getClass().getName())
                                           .append(",")
                                           .append(key)
                                           .append(",")
                                           .append(canceled.get() ? "fc," : "xx,")
                                           .append(getState())
                                           .append(",")
                                           .append(this.priority)
                                           .append(",")
                                           .append(type)
                                           .append(",")
                                           .append(taskData == null ? "CDTD"
                                                           : (Object) taskData)
                                           .append(",")
                                           .append(fileName)
                                           .append(",")
                                           .append(autoResume ? "na" : "xx")
                                           .append(preferWifi ? "su" : "xx")
                                           .append(",")
                                           .append(",")
                                           .append(savePath)
                                           .append(",")
                                           .append(downloadedBytes)
                                           .append("/")
                                           .append(totalBytes)
                                           .append("]")
                                           .toString();
    }

    public boolean isResumeOnMobile()
    {
        return resumeOnMobile;
    }

    public long getTotalBytes()
    {
        return totalBytes;
    }

    protected DownloadManager getReporter()
    {
        return reporter;
    }

    public boolean isCancelRequested()
    {
        // Reads only the cancel() flag, unlike isCancelled, which also requires the CANCELLED
        // state.
        return canceled.get();
    }

    @Override
    public String getFilePath()
    {
        return getRequest().getFilePath();
    }

    public boolean isFailed()
    {
        return getState() == TaskState.FAILURE;
    }
}
