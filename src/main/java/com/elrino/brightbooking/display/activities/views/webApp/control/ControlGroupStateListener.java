/*
 * Turns group-item verification state changes from the control library into groupStateChange
 * messages for the web page. onStateChange first maps the internal group and item ids onto the ids
 * stored in the current control configuration. It then asks the shared group state manager whether
 * a state exists for that item and status, and only then builds, logs and sends a JSON update.
 */
package com.elrino.brightbooking.display.activities.views.webApp.control;

import android.util.Log;

import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.model.JavascriptDataString;
import com.elrino.brightbooking.display.activities.views.webApp.communication.send.WebCommunicationSender;
import com.elrino.control.ControlCore;
import com.elrino.control.model.GroupItemUpdateInfo;
import com.elrino.control.model.configuration.ControlDeviceGroup;
import com.elrino.control.model.configuration.ControlDeviceGroupItem;
import com.elrino.control.statemanagement.StateManagementFactory;
import com.elrino.control.statemanagement.group.GroupStateManager;
import com.elrino.control.statemanagement.group.IGroupStateListener;
import com.elrino.control.statemanagement.verification.VerificationState;
import com.elrino.control.statemanagement.verification.VerificationStatus;
import com.google.gson.Gson;

import java.util.Objects;
import java.util.UUID;

public class ControlGroupStateListener implements IGroupStateListener {

    private Gson gson = new Gson();

    private ControlCore controlCore;

    private WebCommunicationSender sender;

    public ControlGroupStateListener(ControlCore controlCore, WebCommunicationSender sender){
        this.controlCore = controlCore;
        this.sender = sender;
    }

    @Override
    public void onStateChange(UUID groupId, UUID groupItemId, VerificationState verificationState) {

        GroupStateManager groupStateManager = StateManagementFactory.getGroupStateManagerInstance();

        // Get values from configuration
        UUID realGroupItemId = null;
        UUID realGroupId = null;

        // Scans every configured group. Within a group whose id matches, the first item whose id
        // matches supplies the configured groupId and groupItemId. The break leaves only the item
        // loop, so the outer scan continues.
        for (ControlDeviceGroup group : controlCore.getControlConfiguration().deviceGroups) {
            if(Objects.equals(group.id, groupId)) {
                for (ControlDeviceGroupItem item : group.items) {
                    if (Objects.equals(item.id, groupItemId)) {
                        realGroupId = group.groupId;
                        realGroupItemId = item.groupItemId;
                        break;
                    }
                }
            }
        }

        // Changes for ids absent from the configuration are dropped without logging or sending.
        if (realGroupId == null || realGroupItemId == null){
            return;
        }

        // A null result from the manager drops the change, so the update is built only when a
        // state is returned.
        if (groupStateManager.getGroupItemVerificationState(groupId, groupItemId, verificationState.status,true) != null){
            GroupItemUpdateInfo groupItemUpdateInfo = new GroupItemUpdateInfo();
            groupItemUpdateInfo.initiatedBy = verificationState.initiator;
            groupItemUpdateInfo.groupItemId = realGroupItemId;
            groupItemUpdateInfo.groupId = realGroupId;
            groupItemUpdateInfo.state = verificationState.status;
            groupItemUpdateInfo.args = verificationState.args;

            String info = gson.toJson(groupItemUpdateInfo);

            Log.i("ControlUpdateListenerC", info);

            // A status of None is still logged above but never sent to the page.
            if(verificationState.status == VerificationStatus.None) {
                return;
            }

            sender.groupStateChange(new JavascriptDataString(info));
        }
    }
}
