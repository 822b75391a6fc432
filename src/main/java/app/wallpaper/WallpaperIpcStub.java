/*
 * Binder-side entry point returned by onBind. Bundle calls are dispatched on their action string
 * to build push data, update the lock id or set the shell lock flag. Action calls ask the flash
 * manager to verify a request. The remaining methods record or drop client callbacks in the
 * service's clients map and event callback field. Registering the other-app client also posts the
 * plugin copy task.
 */
package app.wallpaper;

import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;

import com.selrorix.plugin.card.impl.action.ActionCreator;
import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionMap;

import java.util.ArrayList;
import java.util.List;

class WallpaperIpcStub extends WallpaperServiceStub {
    final LiveWallpaperService owner;

    WallpaperIpcStub(LiveWallpaperService service) {
        owner = service;
    }

    @Override
    public Bundle exchangeBundle(Bundle bundle) {
        Bundle result = null;
        if (bundle != null) {
            // Another app's bundle is read with this app's classes.
            bundle.setClassLoader(getClass().getClassLoader());
        }
        // A null bundle gives a null action, which matches no branch, so the result stays null.
        String action = bundle != null ? bundle.getString("action") : null;
        owner.log.debug("clientCallWallpaperForBundle action={}", action);
        if ("ipc_push_action_multi".equals(action)) {
            IAction pushParam = (IAction) bundle.getParcelable("push_param");
            result = new Bundle();
            // The push builders' results are returned under fixed keys; only the two push actions
            // return a non-null bundle.
            List multiData = PushManager.getInstance().buildMultiData(pushParam);
            result.putParcelableArrayList("push_multi_data", (ArrayList) multiData);
        } else if ("ipc_push_action_peek".equals(action)) {
            IAction pushParam = (IAction) bundle.getParcelable("push_param");
            result = new Bundle();
            PushMultiData peekData = PushManager.getInstance().buildPeekData(pushParam);
            result.putParcelable("push_multi_peek", peekData);
        } else if ("set_lock_id".equals(action)) {
            LockScreenSettings.setLockId(bundle.getString("lock_id"));
        } else if ("selrorix_lock_unused".equals(action)) {
            NextKeyPrefs unusedPrefs = new NextKeyPrefs();
            // If the first save reports failure, one retry is posted after two seconds, and the
            // retry's own result is not checked.
            boolean saved = unusedPrefs.setShellLockEnable(false);
            if (saved == false) {
                TaskScheduler scheduler = TaskScheduler.getInstance();
                LockUnusedTask unusedTask = new LockUnusedTask(this);
                scheduler.postDelayed(unusedTask, 2000L);
            }
        } else if ("selrorix_lock_used".equals(action)) {
            NextKeyPrefs usedPrefs = new NextKeyPrefs();
            boolean saved = usedPrefs.setShellLockEnable(true);
            if (saved == false) {
                TaskScheduler scheduler = TaskScheduler.getInstance();
                LockUsedTask usedTask = new LockUsedTask(this);
                scheduler.postDelayed(usedTask, 2000L);
            }
        }
        return result;
    }

    @Override
    public IAction exchangeAction(IAction action) {
        owner.log.debug("clientCallWallpaper");
        // The action must be a map. Any other type throws ClassCastException before the try block,
        // so the exception reaches the caller.
        IActionMap actionMap = (IActionMap) action;
        String event = actionMap.getEvent();
        IActionMap result = null;
        owner.log.info("javaCallFlash() event={} actionMap={}", event, actionMap);
        try {
            // A missing operation, id or type string is passed to the verifier as null. An
            // exception in the verifier gives a null result instead of a map.
            String operation = actionMap.getString("operation", null);
            result = ActionCreator.createActionMap();
            String id = actionMap.getString("id", null);
            String type = actionMap.getString("type", null);
            boolean runFlash = AppContext.getFlashManager().verify(id, operation, FlashContentType.fromName(type));
            result.put("ipc_run_result", ActionCreator.createBooleanAction(runFlash));
        } catch (Exception e) {
            owner.log.error(LogOwner.zhangbo, e);
            result = null;
        }
        return result;
    }

    @Override
    public void sendMotionEvent(MotionEvent event) {
        owner.log.debug("onTouchEvent2Engine");
        // Client touches go straight to the render host with no view attached.
        AppContext.getRenderHost().onTouch(null, event);
    }

    @Override
    public void registerClient(String binderKey) {
        owner.log.debug("registerEvent");
        // Only one event callback exists. A later registration replaces the earlier key, and
        // unregisterClient clears the callback whatever key is passed.
        owner.eventCallback = new EventCallback(this, binderKey);
    }

    @Override
    public void registerClientBinder(String binderKey, IBinder binder) {
        owner.log.debug("set client:{} this:{} binder:{}", binderKey, this, binder);
        WallpaperClientCallback client = WallpaperClientStub.asInterface(binder);
        // The binder is wrapped as a client proxy, and a new proxy replaces any earlier one under
        // the same key.
        owner.clients.put(binderKey, client);
        if (BinderKey.from_other_app_client.name().equals(binderKey)) {
            TaskScheduler scheduler = TaskScheduler.getInstance();
            ShellCopyTask copyTask = new ShellCopyTask(this);
            scheduler.post(copyTask);
        }
    }

    @Override
    public void unregisterClient(String binderKey) {
        owner.log.debug("unregisterEvent");
        owner.eventCallback = null;
    }

    @Override
    public void clearClient(String binderKey) {
        owner.log.debug("removeAndCommit client:{}", binderKey);
        // Removing a client leaves the event callback untouched.
        owner.clients.remove(binderKey);
    }
}
