/*
 * Records whether the back and home buttons are switched on, in two process-wide flags driven by
 * the card actions "button_return" and "button_home" with an "onoff" value of "on" or "off". It
 * ends the process on the "exit" action. The flags are static atomics, so every instance shares
 * and sees the same values.
 */
package app.wallpaper;

import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionMap;

import java.util.concurrent.atomic.AtomicBoolean;

public class KeyEventAction implements ActionProvider {
    private static Logger log;
    private static AtomicBoolean backStatus;
    private static AtomicBoolean homeStatus;

    static {
        log = LoggerFactory.getLogger(KeyEventAction.class);
        KeyEventAction.homeStatus = new AtomicBoolean(false);
        KeyEventAction.backStatus = new AtomicBoolean(false);
    }

    @Override
    public IAction createAction(IActionMap actionMap) {
        return this.handleAction(actionMap);
    }

    public IActionMap handleAction(IActionMap actionMap) {
        String action = actionMap.getAction();
        // Any "onoff" value other than "on" or "off", including a missing one, leaves the flag as
        // it was and only logs it.
        String onoff = actionMap.getString("onoff", null);
        log.debug("[callJava(.)] [action:{}] [onoff:{}]", action, onoff);
        if ("button_return".equals(action)) {
            if ("on".equals(onoff)) {
                KeyEventAction.backStatus.set(true);
            }
            else if ("off".equals(onoff)) {
                KeyEventAction.backStatus.set(false);
            }

            log.debug("[callJava(.)] [set backStatus:{}]", Boolean.valueOf(KeyEventAction.backStatus.get()));
        }
        else if ("button_home".equals(action)) {
            if ("on".equals(onoff)) {
                KeyEventAction.homeStatus.set(true);
            }
            else if ("off".equals(onoff)) {
                KeyEventAction.homeStatus.set(false);
            }

            log.debug("[callJava(.)] [set homeStatus:{}]", Boolean.valueOf(KeyEventAction.homeStatus.get()));
        }
        else {
            if ("exit".equals(action)) {
                // Passes the one owner constant that SuicideManager.forceKill accepts; that method
                // throws for any other owner.
                AppContext.getSuicideManager().forceKill(LogOwner.caoyundeng);
            }

            return null;
        }

        // Every path returns null, so the caller gets no reply map.
        return null;
    }

    @Override
    public EventType getCardData() {
        return EventType.on_key_down;
    }
}
