package app.wallpaper;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Module ua_agent: the event sender and UA manager. While the module is enabled, submitted events
 * go to pendingQueue, which StatsWriterThread writes to the files under ua/. When the module is
 * created, the files left under ua/ are uploaded to the statistics server (stat for the ordinary
 * files, stat_url for the important events) and deleted once the server has them; then the writer
 * starts. When the module is destroyed, the writer stops.
 */
public class UserActionUploader extends ModuleBase implements ReportSender {
    final Logger logger = LoggerFactory.getLogger(UserActionUploader.class);
    final BlockingQueue pendingQueue = new LinkedBlockingQueue();
    private String versionName;
    private volatile StatsWriterThread writer;

    @Override
    public ModuleName moduleName() {
        return ModuleName.ua_agent;
    }

    /**
     * The lock screen activity's start and stop time how long it shows (lockscreen_timing).
     */
    @Override
    public void reportActivityStart(Activity activity) {
        UaStatistics.log(StatsEvent.lockscreen_timing, UaStatistics.currentMap(), true);
    }

    @Override
    public void reportActivityStop(Activity activity) {
        UaStatistics.endTiming(StatsEvent.lockscreen_timing, null);
    }

    @Override
    public void report(String event, String value, Map params) {
        StatisticData data = UaStatistics.currentMap();
        if (params != null) {
            for (Object key : params.keySet()) {
                data.put(String.valueOf(key), params.get(key));
            }
        }
        UaStatistics.log(event, data.put("value", value));
    }

    @Override
    public void onCreate() {
        TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                uploadUaFiles();
                writer = new StatsWriterThread(UserActionUploader.this);
                writer.start();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (writer != null) {
            writer.interrupt();
        }
    }

    /**
     * Queues an event for the writer, stamped with its time and the app version. A null event
     * (from the shared empty map) is dropped.
     */
    public void submit(EventData data) {
        if (data == null) {
            return;
        }
        data.put("ua_time", String.valueOf(System.currentTimeMillis()));
        if (versionName == null) {
            versionName = AppContext.getStatusProvider().getVersionName();
        }
        data.put("dev_version", versionName);
        pendingQueue.offer(data);
    }

    /**
     * The important-event file (JSON records).
     */
    public static String getUaFilePath() {
        return FilePaths.getStoragePath("ua/im_ua.dat");
    }

    /**
     * First line of every ordinary stats file: the facts of the app and device the items share.
     */
    String buildBaseParams() {
        ApplicationStatus status = AppContext.getStatusProvider();
        return "<base dev_version=\"" + TextUtils.htmlEncode(String.valueOf(status.getVersionName()))
                + "\" version_code=\"" + AppContext.getVersion()
                + "\" ua_action=\"" + TextUtils.htmlEncode(String.valueOf(status.getChannel()))
                + "\" id=\"" + status.getAppId()
                + "\" dev_model=\"" + TextUtils.htmlEncode(String.valueOf(Build.MODEL))
                + "\" dev_sdk=\"" + Build.VERSION.SDK_INT + "\" />";
    }

    /**
     * Adds one event to the packet, as the important-event file holds it: a JSON object and ",".
     */
    void fillUaMatter(StatsPacket txn, Map data) {
        byte[] record = (new JSONObject(data).toString() + ",").getBytes();
        txn.body.write(record, 0, record.length);
    }

    /**
     * Posts the packet to the first address of its list (through the server module's HTTP sender).
     * On HTTP 200 the packet's files are deleted; otherwise everything stays for the next try. The
     * callers pass no callback.
     */
    void uploadMatter(StatsPacket txn, Runnable onUploaded) {
        String url = ServerAddress.getFirstAddress(txn.address);
        if (url == null) {
            logger.warn("no address for {}", txn.address);
            return;
        }
        HttpResponse response = AppContext.getProtocolClient().getHttpSender().post(url, txn.body.toByteArray(),
                Collections.emptyList());
        if (response == null) {
            return;
        }
        try {
            int code = response.getStatusLine().getStatusCode();
            EntityUtils.consume(response.getEntity());
            logger.info("upload ua {} bytes to {} code:{}", txn.body.size(), url, code);
            if (code == 200) {
                for (File file : txn.files) {
                    FileUtils.delete(file);
                }
            }
        } catch (IOException e) {
            logger.error(LogOwner.liujianghui, e);
        }
    }

    /**
     * Uploads each file under ua/ as one packet.
     */
    void uploadUaFiles() {
        File[] files = new File(FilePaths.getStoragePath("ua/")).listFiles();
        if (files == null) {
            return;
        }
        File important = new File(getUaFilePath());
        for (File file : files) {
            try {
                StatsPacket txn = new StatsPacket();
                txn.address = file.equals(important) ? AddressType.stat_url : AddressType.stat;
                txn.body.write(FileUtils.readBytes(file.getPath()));
                txn.files.add(file);
                uploadMatter(txn, null);
            } catch (IOException e) {
                logger.error(LogOwner.liujianghui, e);
            }
        }
    }

    /**
     * A client's UA data from the wallpaper IPC: each entry a map of the client's file "path" and
     * its "data". Each is saved as a file under ua/, uploaded with the app's own files; the client
     * is then told through the wallpaper module that it can delete its files.
     */
    public void saveClientUaData(List clientUaData) {
        if (clientUaData == null) {
            return;
        }
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < clientUaData.size(); i++) {
            Map entry = (Map) clientUaData.get(i);
            try {
                String file = FilePaths.getStoragePath("ua/client_ua_" + System.currentTimeMillis() + "_" + i + ".dat");
                FileUtils.writeBytes(String.valueOf(entry.get("data")).getBytes(), file);
                paths.add(String.valueOf(entry.get("path")));
            } catch (IOException e) {
                logger.error(LogOwner.liujianghui, e);
            }
        }
        logger.info("saved client ua data:{}", paths);
        if (!paths.isEmpty()) {
            AppContext.getWallpaperState().deleteUaFiles(paths);
        }
    }
}
