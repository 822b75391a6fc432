// Stand-in for an event plugin app (outside): a Service answering com.selrorix.plugin.event.echo whose
// binder implements PluginEvent. It answers each call through the callback with a map built from what
// it was sent: the same event, the action with "_done" appended, and "echo" = the sent "text". Its
// binder answers as one from another process does (no local interface), so calls cross through Parcels.
package com.selrorix.plugin.event.echo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.selrorix.plugin.card.impl.action.ActionCreator;
import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionMap;
import com.selrorix.plugin.card.impl.event.PluginEvent;
import com.selrorix.plugin.card.impl.event.PluginEventCallback;

public class EchoEventService extends Service {
    public static final String ACTION = "com.selrorix.plugin.event.echo";

    @Override
    public IBinder onBind(Intent intent) {
        return new PluginEvent.Stub() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            public void callPlugin(IAction action, PluginEventCallback callback) throws RemoteException {
                IActionMap in = (IActionMap) action;
                IActionMap out = ActionCreator.createActionMap();
                out.setEvent(in.getEvent());
                out.setAction(in.getAction() + "_done");
                out.put("echo", ActionCreator.createStringAction(in.getString("text", "")));
                callback.pluginCall(out);
            }
        };
    }
}
