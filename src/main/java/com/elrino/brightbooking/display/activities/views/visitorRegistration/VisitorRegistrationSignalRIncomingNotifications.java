/*
 * Registers the PrintBadge command name against its event class and hands the activity to each
 * event created through createInstance, so events can reach the activity's APIs.
 */
package com.elrino.brightbooking.display.activities.views.visitorRegistration;

import com.elrino.brightbooking.display.special.signalr.SignalRIncomingNotifications;
import com.elrino.brightbooking.display.special.signalr.models.PlatformBaseSignalREvent;

public class VisitorRegistrationSignalRIncomingNotifications extends SignalRIncomingNotifications {
    private ViewVisitorRegistrationActivity activity;

    public VisitorRegistrationSignalRIncomingNotifications(ViewVisitorRegistrationActivity activity) {
        super();
        this.activity = activity;

        actionMap.put("PrintBadge", VisitorRegistrationSignalREventPrintBadge.class);
    }

    @Override
    public PlatformBaseSignalREvent createInstance(Class<? extends PlatformBaseSignalREvent> actionClass) throws Exception {
        // Every class reached through this method must extend VisitorRegistrationSignalREvent, or
        // the cast below throws ClassCastException.
        PlatformBaseSignalREvent commandInstance = super.createInstance(actionClass);

        ((VisitorRegistrationSignalREvent)commandInstance).setActivity(activity);
        return commandInstance;
    }
}
