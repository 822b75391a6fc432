/*
 * Handles the set_ontouch_listener event by passing its first parameter, cast to
 * View.OnTouchListener, to the touch frame. Every event, including that one, is then passed on to
 * the parent handler.
 */
package app.wallpaper;

import android.view.View;

public class LockScreenTouchView extends LockScreenHandler {
    private Logger log = LoggerFactory.getLogger(LockScreenTouchView.class);

    @Override
    public Object handleCommonEvent(String type, Object... params) {
        if (type.equals("set_ontouch_listener")) {
            View.OnTouchListener listener = (View.OnTouchListener) params[0];

            log.debug("set_ontouch_listener listener = {}",listener);
            if(getTouchFrame()!=null) {
                getTouchFrame().setTouchListener(listener);
            }
            else{
                log.error(LogOwner.zhangbo,"touchFrame = null");
            }
        }
        return super.handleCommonEvent(type, params);
    }
}
