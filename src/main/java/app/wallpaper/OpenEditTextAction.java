package app.wallpaper;

import android.app.Activity;
import android.content.Intent;

import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionMap;

public class OpenEditTextAction implements ActionProvider {

    /**
     * Returns the map unchanged, whichever way the activity is started.
     */
    @Override
    public IAction createAction(IActionMap actionMap) {
        Intent intent = new Intent("android.intent.action.editactivity");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("default_content", actionMap.getString("default_content", ""));
        Activity activity = AppContext.getSuicideManager().getActivity();
        if (activity != null) {
            ShortcutSender.startActivity(activity, intent);
        }else {
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from
            // a context that is not an Activity, used here when none is resumed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ShortcutSender.startActivity(intent);
        }

        return actionMap;
    }

    @Override
    public EventType getCardData() {
        return EventType.open_edittext;
    }

}
