/*
 * A background daemon thread that drains queued user-action events and writes them to disk. On
 * start it registers saved event names and maps with StatsEvent and logs a process-start event. It
 * also adds a shutdown hook that logs the process-end event with the elapsed seconds. Each event
 * taken from the owner's queue is first checked for importance. An important event is uploaded at
 * once when background upload is on; otherwise it is written as JSON to the important-event file.
 * The event is then also written as an XML item, when a file has room, to one of six or eighteen
 * rotating numbered files.
 */
package app.wallpaper;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

class StatsWriterThread extends Thread {
    final UserActionUploader owner;
    /**
     * Slot of the numbered file last found with room. The rotation in pickStatFile starts from
     * this slot, and it begins at 0.
     */
    private int fileIndex;
    {this.fileIndex = 0;}
    StatsWriterThread(UserActionUploader owner) {
        super();
        this.owner = owner;
        // A daemon thread does not keep the JVM alive once the other threads have ended.
        setDaemon(true);
        setName("statisc");
    }

    /**
     * Escapes the five XML special characters and drops CR and LF, so a value stays inside one
     * attribute on one line. The ampersand is replaced first so the entities added later are not
     * escaped again. Example: a<b becomes a&lt;b. A null value is logged and becomes "".
     */
    private String escapeXml(String value) {
        if (value != null) {
            return value.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;").replaceAll("\r", "").replaceAll("\n", "");
        }
        this.owner.logger.error(LogOwner.songwenjun, "ua_tracker:{} is null", value);
        return "";
    }

    /**
     * Returns the item XML, or null when building fails, in which case run writes nothing for that
     * event.
     */
    private String buildPacketXml(EventData uaMap) {
        try {
            String itemXml = toXmlItem(uaMap);
            this.owner.logger.debug("create packet xml : {}", itemXml);
            return itemXml;
        } catch (Exception e) {
            this.owner.logger.error(LogOwner.songwenjun, "", e);
            return null;
        }
    }

    // Creates the file when missing; an existing file over 512000 bytes counts as full.
    private boolean ensureFile(String file, boolean highPriority) {
        File fileObj = new File(file);
        if (!fileObj.exists()) {
            try {
                // Parent directories are created before the file itself.
                FileUtils.ensureDir(fileObj.getParentFile());
                fileObj.createNewFile();
                // Only ordinary event files start with the base parameters from buildBaseParams;
                // the important-event file starts empty.
                if (!highPriority) {
                    try (FileOutputStream fos = new FileOutputStream(fileObj, true)) {
                        fos.write(this.owner.buildBaseParams().getBytes());
                        fos.flush();
                    }
                }
                return true;
            } catch (IOException e) {
                // Any IO failure counts as no room, so the caller tries the next file or gives up.
                this.owner.logger.error(LogOwner.songwenjun, e);
                return false;
            }
        } else {
            long length = fileObj.length();
            // A 512000-byte file still has room, but a 512001-byte file does not. A file is
            // therefore written to until it passes the cap.
            if (length <= 512000) {
                return true;
            }
            this.owner.logger.debug("filePath {} length {}", file, Long.valueOf(length));
            return false;
        }
    }

    /**
     * Builds one self-closing element with one attribute per key. For example, id=7 and ua_event=x
     * give <item id="7" ua_event="x" />. Each value is cast to String, so a value of another type
     * throws, and buildPacketXml catches that. Items are written back to back with no separator.
     */
    private String toXmlItem(EventData uaMap) {
        StringBuilder sb = new StringBuilder();
        sb.append("<item ");
        Iterator it = uaMap.keys().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            sb.append(escapeXml(key)).append("=\"").append(escapeXml((String) uaMap.get(key))).append("\" ");
        }
        sb.append("/>");
        return sb.toString();
    }

    private void handleImportantEvent(EventData data) {
        Object eventName = data.get("ua_event");
        // Only events that StatsEvent marks as important take either path below; other events
        // return at once.
        if (StatsEvent.isImportant((String) eventName)) {
            this.owner.logger.info("trySendIMUa important event={}", eventName);
            // With background upload on, the event is sent at once as a StatsPacket and is not
            // written to the JSON file.
            if (AppContext.getStatusProvider().isBackgroundUpload()) {
                StatsPacket txn = new StatsPacket();
                this.owner.fillUaMatter(txn, data.toMap());
                this.owner.uploadMatter(txn, null);
                return;
            }
            // Otherwise the event goes to the single important-event file. The index argument 1 is
            // not used on this path.
            String path = pickStatFile(true, 1);
            if (path != null) {
                JsonEventWriter.getInstance().writeEvent(path, data);
            }
        }
    }

    // Ordinary events rotate over numbered files, starting at the last one that had room.
    public String pickStatFile(boolean important, int index) {
        // Important events use one fixed file; when that file is full, null is returned.
        if (important) {
            String file = UserActionUploader.getUaFilePath();
            if (ensureFile(file, important)) {
                return file;
            }
        } else {
            // Tries at most index files, wrapping from fileIndex. With fileIndex 4 and index 6 the
            // order is 4, 5, 0, 1, 2, 3.
            for (int i = 0; i < index; i++) {
                int newIndex = (this.fileIndex + i) % index;
                // The name holds the app version name and the slot number, so each version writes
                // its own set of files.
                String file = FilePaths.getStoragePath("ua/no_ua_" + AppContext.getStatusProvider().getVersionName() + ".dat." + newIndex);
                if (ensureFile(file, important)) {
                    // fileIndex moves only when an earlier file was full, so writes stay on one
                    // file until it passes the cap.
                    if (i > 0) {
                        this.owner.logger.debug("filePath {} current:{} i:{} max:{}", file, Integer.valueOf(this.fileIndex), Integer.valueOf(i), Integer.valueOf(index));
                        this.fileIndex = newIndex;
                    }
                    return file;
                }
            }
        }
        // Reached when every candidate file is full or could not be created.
        this.owner.logger.warn("no have space to stat");
        return null;
    }

    public void run() {
        String file;
        this.owner.logger.info("daemon Thread running. UninstallFileObserver dir : {}", AppContext.getContext().getFilesDir().getParent());
        // Saved event names and the installed event map are registered with StatsEvent before any
        // event is handled.
        Map savedMsgs = new ProcessEventCache().getAll();
        if (savedMsgs != null && savedMsgs.size() > 0) {
            StatsEvent.registerAll(savedMsgs.keySet());
        }
        Map map = new InstalledEventCache().getAll();
        if (map != null && map.size() > 0) {
            StatsEvent.registerMap(map);
        }
        final StatisticData mo = UaStatistics.currentMap();
        mo.put("ua_action", AppContext.getStatusProvider().getChannel());
        mo.put("id", Integer.valueOf(AppContext.getStatusProvider().getAppId()));
        // Elapsed realtime keeps running while the device sleeps and does not jump with wall-clock
        // changes.
        final  long startTime = SystemClock.elapsedRealtime();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                // Whole seconds since this thread started; for example, 125400 ms gives 125.
                long runtime = (SystemClock.elapsedRealtime() - startTime) / 1000;
                mo.put("dev_value", Long.valueOf(runtime));
                UaStatistics.log(StatsEvent.dev_process_end, mo);
            }
        });
        UaStatistics.log(StatsEvent.dev_process_start, mo);
        this.owner.logger.debug("UninstallFileObserver dir : {}", AppContext.getContext().getFilesDir().getParent());
        while (!isInterrupted()) {
            try {
                // take blocks until an event is queued.
                EventData data = (EventData) this.owner.pendingQueue.take();
                try {
                    // A failure on the important path is logged, and the XML write still goes
                    // ahead.
                    handleImportantEvent(data);
                } catch (Exception e) {
                    this.owner.logger.error(LogOwner.songwenjun, "", e);
                }
                // Uses six files normally and eighteen when the dev_statistic switch is on. With
                // each file capped at 512000 bytes, the ordinary log stays near 3 MB or 9.2 MB.
                file = pickStatFile(false, FeatureSwitch.dev_statistic.isEnabled() ? 18 : 6);
                if (file != null) {
                    String s = buildPacketXml(data);
                    if (s != null) {
                        byte[] b = s.getBytes();
                        // Opens the file in append mode and closes it after each event.
                        try (FileOutputStream fos = new FileOutputStream(file, true)) {
                            fos.write(b);
                            fos.flush();
                        }
                    }
                }
            } catch (InterruptedException e) {
                this.owner.logger.error(LogOwner.songwenjun, "", e);
                break;
            } catch (Exception e) {
                this.owner.logger.error(LogOwner.songwenjun, "", e);
            }
        }
        this.owner.logger.warn("shundown");
    }
}
