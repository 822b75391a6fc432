/*
 * Runs media commands on the looper it is given, one message at a time. MusicRecorderAction posts
 * message codes 1 to 6, and each becomes one call on the app's media controller; code 4 carries an
 * optional track string in message.obj. Because the calls are taken from one queue in order, a
 * stop posted after a start runs after it.
 */
package app.wallpaper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class EventHandler extends Handler {
    final MusicRecorderAction owner;
    /**
     * The listener passed to startRecord keeps a back-reference to this handler.
     */
    private EmptyTag listener = new RecorderListener(this);

    EventHandler(MusicRecorderAction musicRecorderAction, Looper looper)  {
        super(looper);
        owner = musicRecorderAction;
    }

    @Override
    public void handleMessage(Message message)
    {
        switch (message.what) {
            case 1:
                MusicRecorderAction.log.debug("start record");
                AppContext.getMediaController().startRecord(this.listener);
                break;
            case 2:
                MusicRecorderAction.log.debug("stop record");
                AppContext.getMediaController().stopRecord();
                break;
            case 3:
                MusicRecorderAction.log.debug("send record");
                AppContext.getMediaController().sendRecord();
                break;
            case 4:
                MusicRecorderAction.log.debug("play music {}", message.obj);
                AppContext.getMediaController().play((String)message.obj);
                break;
            case 5:
                MusicRecorderAction.log.debug("pause music");
                AppContext.getMediaController().pause();
                break;
            case 6:
                MusicRecorderAction.log.debug("stop music");
                AppContext.getMediaController().stop();
                break;
            default:
                break;
        }
    }
}
