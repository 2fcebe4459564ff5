/*
 * Base for visitor-registration SignalR commands: setActivity injects the activity, whose API
 * client markCommandProcessed uses to report the inherited CommandId back, blocking on that call
 * and swallowing any failure.
 */
package com.elrino.brightbooking.display.activities.views.visitorRegistration;

import com.elrino.brightbooking.display.special.signalr.models.PlatformBaseSignalREvent;

public abstract class VisitorRegistrationSignalREvent extends PlatformBaseSignalREvent {
    public ViewVisitorRegistrationActivity activity;

    public void setActivity(ViewVisitorRegistrationActivity activity){
        this.activity = activity;
    }

    public void markCommandProcessed(){
        try{
            activity.deviceCommandsApi.MarkCommandProcessed(CommandId).execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
