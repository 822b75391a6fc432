/*
 * doDownload reports its progress through task states and notify callbacks. It moves through
 * STARTED with notifyStart and LOADING with one notifyProgress per read. It then ends in exactly
 * one outcome: SUCCESS with notifyFinish, CANCELLED with notifyPause or notifyCancel, or FAILURE
 * through handleException. The transferring flag marks a running read loop; doPause and doCancel
 * use it to decide between leaving the stop to the loop and finishing the task at once.
 * Cancellation itself is detected through isCancelRequested.
 */
package app.wallpaper;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file over HTTP on the task's worker thread. A partial temporary file (".vlifetemp")
 * is continued with a Range request from its length and renamed to the save path when complete; a
 * transfer into the save path itself starts at byte 0 and replaces the file. Pause and cancel stop
 * the transfer between two reads; cancel also deletes the partial file.
 */
public class SingleDownloadTask extends UrlDownloadTask {
    private static final String TEMP_SUFFIX = ".vlifetemp";
    private final Logger log = LoggerFactory.getLogger(SingleDownloadTask.class);
    /**
     * volatile so that doPause and doCancel see the worker's current state even when they run on
     * another thread.
     */
    private volatile boolean transferring;
    private volatile boolean pauseRequested;

    public SingleDownloadTask(MediaResource request, DownloadManager manager, Looper looper) {
        super(request, manager, looper);
    }

    public SingleDownloadTask(SavedDownload fileTask, DownloadManager manager, Looper looper) {
        super(fileTask, manager, looper);
    }

    @Override
    protected void doDownload(String url, String savePath) {
        transferring = true;
        // Cleared at the start of each run, so a pause left over from an earlier run does not stop
        // this one.
        pauseRequested = false;
        File file = new File(savePath);
        HttpURLConnection connection = null;
        try {
            setState(TaskState.STARTED);
            notifyStart(this);
            // Worked case: a temp file of 4096 bytes sends "Range: bytes=4096-". A missing temp
            // file has length 0, so no Range header is sent. A path without the suffix always
            // starts from 0.
            long offset = savePath.endsWith(TEMP_SUFFIX) ? file.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            // 200 means the server sent the whole body, so offset drops to 0 and the file is
            // overwritten instead of appended to.
            if (code == HttpURLConnection.HTTP_OK) {
                offset = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                log.warn("[doDownload] [url:{}] [http:{}]", url, code);
                fail(new RangeInfo(ErrorType.serverError));
                return;
            }
            long length = connection.getContentLengthLong();
            // Worked case: a 206 response of 6000 bytes after offset 4096 gives a total of 10096.
            // An unknown length gives -1.
            long total = length < 0 ? -1 : offset + length;
            if (total != getTotalBytes()) {
                notifySizeChanged(this, getTotalBytes(), total);
            }
            setState(TaskState.LOADING);
            long done = offset;
            byte[] buffer = new byte[16 * 1024];
            InputStream in = connection.getInputStream();
            // Appends only when resuming; otherwise the file is truncated.
            OutputStream out = new FileOutputStream(file, offset > 0);
            try {
                int n;
                // Both flags are checked before each read, so a stop takes effect after the read
                // in progress; that read can block for up to the 30 s read timeout.
                while (!pauseRequested && !isCancelRequested() && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    notifyProgress(this, done, total);
                }
            } finally {
                out.close();
                in.close();
            }
            // When both a cancel and a pause are set, the cancel wins.
            if (isCancelRequested()) {
                stopCancelled();
            } else if (pauseRequested) {
                setState(TaskState.CANCELLED);
                notifyPause(this);
            } else {
                // Only a temp file is renamed; getSavePath() is the final path, not the savePath
                // argument.
                if (savePath.endsWith(TEMP_SUFFIX)) {
                    FileUtils.rename(savePath, getSavePath());
                }
                setState(TaskState.SUCCESS);
                notifyFinish(this);
            }
        } catch (IOException e) {
            // Timeouts arrive here as IOException. Other exceptions propagate, but the finally
            // block still clears transferring and disconnects.
            log.warn("[doDownload] [url:{}] failed", url, e);
            fail(new RangeInfo(ErrorType.connectionError, e));
        } finally {
            transferring = false;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(RangeInfo error) {
        setState(TaskState.FAILURE);
        handleException(this, error);
    }

    private void stopCancelled() {
        // Removes the partial temp file, not the final file.
        FileUtils.delete(getSavePath() + TEMP_SUFFIX);
        setState(TaskState.CANCELLED);
        notifyCancel(this);
    }

    /**
     * A running transfer stops at its next read; a task that is not transferring is paused at once.
     */
    @Override
    protected void doPause() {
        if (transferring) {
            pauseRequested = true;
        } else {
            setState(TaskState.CANCELLED);
            notifyPause(this);
        }
    }

    @Override
    protected void doCancel() {
        // While a transfer runs, the loop notices isCancelRequested and cleans up itself, so only
        // an idle task is finished here.
        if (!transferring) {
            stopCancelled();
        }
    }
}
