/*
 * Service that refuses binding by returning a null binder. It holds one IEvent in a static field,
 * shared by all instances.
 */
package com.selrorix.plugin.card.impl.event;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selrorix.plugin.card.impl.IEvent;

public class EventService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Static, so the last value passed to setEvent() replaces any earlier one.
     */
    private static IEvent event;

    public static void setEvent(IEvent event) {
        EventService.event = event;
    }
}
