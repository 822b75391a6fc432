package app.wallpaper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Removes the launcher shortcut of this app.
 */
public class ShortcutHandler extends ShortcutHandlerBase {
    private static Logger logger = LoggerFactory.getLogger(ShortcutHandler.class);

    private ShortcutHandler() {
    }

    private static ShortcutHandler instance = null;

    /**
     * Lazily created singleton, guarded by the class lock.
     */
    public static synchronized ShortcutHandler getInstance() {
        if (instance == null) {
            instance = new ShortcutHandler();
        }
        return instance;
    }


    /**
     * Returns null when context is null or no activity is current. removeShortcut then sends
     * nothing.
     */
    private Intent createShortcutIntent(Context context) {
        Intent intent = null;
        if (null == context) {
            logger.warn("[ShortcutHandler] [getIntent(Context)] [parameter: context is null]");
        } else if (AppContext.getSuicideManager().getActivity() == null) {
            logger.warn(
                    "[ShortcutHandler] [getIntent(Context)] [SuicideManager.instance().getCurrentActivity() is null]");
        } else {
            String activityName = CpuUtils.getActivityClassName();
            logger.debug("shortcut:{},{}", context.getPackageName(), activityName);
            // Points at the activity class name with the entrance_is_shortcut extra. Together with
            // the name, this identifies which shortcut to remove.
            ComponentName cn = new ComponentName(context.getPackageName(), activityName);
            intent = new Intent(Intent.ACTION_MAIN).setComponent(cn);
            intent.putExtra("entrance_is_shortcut", true);
        }
        return intent;
    }


    public void removeShortcut(Context context) {
        if (null != context) {
            // Legacy launcher broadcast. Launchers that do not handle this action ignore it.
            Intent frontAppDelShortCutIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
            frontAppDelShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    context.getString(R.string.shortcut_name));
            Intent intent = createShortcutIntent(context);
            if (intent != null) {
                frontAppDelShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                logger.debug("delete shortcut intent:{}",
                        intent);
                // Sent only when a target intent could be built.
                ShortcutSender.sendBroadcast(frontAppDelShortCutIntent);
            }
        }
    }
}
