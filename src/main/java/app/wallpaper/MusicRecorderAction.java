/*
 * Bridges "recorder" and "music" card events to the media controller through a private background
 * thread. createAction turns each known action into a numbered message, posts it to an
 * EventHandler running on that thread and returns at once. The returned boolean only says that the
 * action was recognised and queued, not that the media call succeeded. The thread and handler are
 * created on first use and reused for every later call.
 */
package app.wallpaper;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.selrorix.plugin.card.impl.action.ActionCreator;
import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionMap;

@SuppressLint(value = { "HandlerLeak" })
public class MusicRecorderAction implements ActionProvider, CardArrayHolder {
    static Logger log;
    private Handler handler;
    private HandlerThread handlerThread;

    static {
        log = LoggerFactory.getLogger(MusicRecorderAction.class);
    }

    public MusicRecorderAction() {
        super();
    }

    @Override
    public IAction createAction(IActionMap actionMap) {
        log.debug("[" + actionMap.getEvent() + "] [" + actionMap.getAction() + "] [call java]");
        this.ensureHandler();
        // The event name picks the branch, and within it the action name picks the message code
        // that EventHandler's switch expects: 1 start, 2 stop and 3 send for recording; 4 play, 5
        // pause and 6 stop for music.
        switch(EventType.fromName(actionMap.getEvent())) {
            case recorder: {
                if ("start".equals(actionMap.getAction())) {
                    this.handler.sendEmptyMessage(1);
                    return ActionCreator.createBooleanAction(true);
                }
                else if ("stop".equals(actionMap.getAction())) {
                    this.handler.sendEmptyMessage(2);
                    return ActionCreator.createBooleanAction(true);
                }
                else if ("send".equals(actionMap.getAction())) {
                    this.handler.sendEmptyMessage(3);
                    return ActionCreator.createBooleanAction(true);
                }
                break;
            }
            case music: {
                // "resume" is sent exactly like "play", so both reach the controller's play call.
                if ("play".equals(actionMap.getAction()) || "resume".equals(actionMap.getAction())) {
                    String url = actionMap.getString("url", null);
                    // Without a "url" the message's obj stays null, so play receives null.
                    if (url == null) {
                        this.handler.sendEmptyMessage(4);
                    }
                    else {
                        Message message = this.handler.obtainMessage(4);
                        message.obj = url;
                        this.handler.sendMessage(message);
                    }

                    return ActionCreator.createBooleanAction(true);
                }
                else if ("pause".equals(actionMap.getAction())) {
                    this.handler.sendEmptyMessage(5);
                    return ActionCreator.createBooleanAction(true);
                }
                else if ("stop".equals(actionMap.getAction())) {
                    this.handler.sendEmptyMessage(6);
                    return ActionCreator.createBooleanAction(true);
                }
                break;
            }
            default:
                break;
        }

        // Unknown events or actions post nothing and report false.
        return ActionCreator.createBooleanAction(false);
    }

    public void ensureHandler() {
        if (this.handler == null) {
            // The thread is marked as a daemon so that it does not by itself keep the VM running.
            this.handlerThread = new HandlerThread("MusicHunterEventHandler");
            this.handlerThread.setDaemon(true);
            this.handlerThread.start();
            this.handler = new EventHandler(this, this.handlerThread.getLooper());
        }
    }

    @Override
    public EventType getCardData() {
        // The events are reported through getCards instead, so this provider names no single
        // event.
        return null;
    }

    @Override
    public EventType[] getCards() {
        return new EventType[] {EventType.recorder, EventType.music};
    }
}
