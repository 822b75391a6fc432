package app.wallpaper;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.selrorix.plugin.card.impl.action.ActionCreator;
import com.selrorix.plugin.card.impl.action.IActionMap;

/**
 * The engine's music and voice recording (module music_hunter): plays a url (or resumes), pauses
 * and stops it; records to user/record/record.3gp and sends the recording's path to the engine.
 */
public class MediaController extends ModuleBase {
    private final Logger log = LoggerFactory.getLogger(MediaController.class);
    private MediaPlayer player;
    private MediaRecorder recorder;

    @Override
    public ModuleName moduleName() {
        return ModuleName.music_hunter;
    }

    private String recordPath() {
        return FilePaths.getStoragePath("user/record/record.3gp");
    }

    public synchronized void play(String url) {
        try {
            if (url != null) {
                stop();
                player = new MediaPlayer();
                player.setDataSource(url);
                player.prepare();
            }
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
            log.error(LogOwner.liujianghui, e);
        }
    }

    public synchronized void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public synchronized void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    // The listener is a tag only: the recording reports nothing back while it runs.
    public synchronized void startRecord(EmptyTag listener) {
        stopRecord();
        try {
            FileUtils.ensureParentDir(recordPath());
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordPath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            log.error(LogOwner.liujianghui, e);
            recorder = null;
        }
    }

    public synchronized void stopRecord() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                log.error(LogOwner.liujianghui, e);
            }
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Ends the recording and sends the engine a recorder "send" action with the file's path.
     */
    public synchronized void sendRecord() {
        stopRecord();
        if (FileUtils.exists(recordPath())) {
            IActionMap map = ActionCreator.createActionMap();
            map.setEvent(EventType.recorder.name());
            map.setAction("send");
            map.put("path", ActionCreator.createStringAction(recordPath()));
            AppContext.getRenderHost().sendToEngine(map);
        }
    }
}
