package app.wallpaper;

import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionMap;

/**
 * Takes the lock screen's engine actions: {target: "home"} (the card's home action) unlocks.
 */
public class LockscreenEventFilter implements ActionFilter {
    private static final Logger log = LoggerFactory.getLogger(LockscreenEventFilter.class);

    @Override
    public boolean accept(IAction action) {
        if (action instanceof IActionMap && "home".equals(((IActionMap) action).getString("target", null))) {
            log.info("lockscreen event home: unlock");
            return AppContext.getLockScreenProvider().unlock(null);
        }
        return false;
    }
}
