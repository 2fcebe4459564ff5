/*
 * Tracks a combined verification state for each group item command by watching the device's
 * control command state manager for every sub-command the group lists. addListener registers a
 * group listener and hooks one shared inner listener onto each sub-command. When a sub-command
 * changes state, the inner listener finds each registered group command that contains it. If all
 * of that group's sub-commands now report the same state, and it differs from the saved one, the
 * listener saves it and notifies the group's listeners. setVerificationState pushes a state down
 * to the sub-commands, and the resulting changes can come back up through the inner listener.
 */
package com.elrino.control.statemanagement.groupitemcommand;

import com.elrino.control.model.configuration.ControlDeviceGroupItemCommand;
import com.elrino.control.model.configuration.ControlDeviceGroupItemControlCommand;
import com.elrino.control.statemanagement.StateManagementFactory;
import com.elrino.control.statemanagement.controlcommand.ControlCommandStateManager;
import com.elrino.control.statemanagement.controlcommand.IControlCommandStateListener;
import com.elrino.control.statemanagement.verification.VerificationState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public class GroupItemCommandStateManager {

    /**
     * Last state reported to group listeners, keyed by group item command id; only the inner
     * listener writes it, and it is read for the saved-state check and the startedAt comparison.
     */
    private Map<UUID, VerificationState> states = new HashMap<>();
    /**
     * Held in setVerificationState around reading the saved state and forwarding the new one to a
     * sub-command.
     */
    private ReentrantLock statesLock = new ReentrantLock();
    private Map<UUID, List<IGroupItemCommandStateListener>> listeners = new HashMap<>();
    private List<ControlDeviceGroupItemCommand> commands = new ArrayList<>();
    /**
     * A single instance shared by all sub-commands and registered with the control command manager
     * once per sub-command on every addListener call.
     */
    private IControlCommandStateListener controlCommandStateListener = new ControlCommandStateListener();

    private ControlCommandStateManager manager;

    public GroupItemCommandStateManager(UUID deviceId) {
        // The control command manager comes from the factory by device id, so every group command
        // of one device reports through the same manager.
        this.manager = StateManagementFactory.getControlCommandStateManagerInstance(deviceId);
    }

    /**
     * Each call appends the command to commands and registers the shared listener on every
     * sub-command again, even for a command already added.
     */
    public void addListener(ControlDeviceGroupItemCommand controlCommand, IGroupItemCommandStateListener listener) {

        List<IGroupItemCommandStateListener> listenerList = this.listeners.get(controlCommand.id);
        if (listenerList == null) {
            listenerList = new ArrayList<>();
            this.listeners.put(controlCommand.id, listenerList);
        }
        listenerList.add(listener);

        // A command with null controlCommands still gets a listener entry, but the inner listener
        // never matches it.
        if (controlCommand.controlCommands != null) {
            for (ControlDeviceGroupItemControlCommand subCommand: controlCommand.controlCommands) {
                manager.addListener(subCommand.command, this.controlCommandStateListener);
            }
        }

        // The inner listener and setVerificationState only see a command once it is in this list.
        commands.add(controlCommand);
    }

    /**
     * With checkSavedState true, this compares against the last saved state and returns false if
     * there is none. Otherwise it is true only if every sub-command matches, so a null sub-command
     * list yields true.
     */
    public boolean isVerificationState(ControlDeviceGroupItemCommand command, VerificationState state, boolean checkSavedState) {
        if (checkSavedState) {
            VerificationState savedState = this.states.get(command.id);
            return (savedState != null && savedState.equals(state));
        } else {
            if (command.controlCommands != null) {
                for (ControlDeviceGroupItemControlCommand subCommand : command.controlCommands) {
                    if (!manager.isVerificationState(subCommand.command, state)) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Forwards the state to each sub-command of every registered command with this id; states
     * itself is not written here.
     */
    public void setVerificationState(UUID groupItemCommandId, VerificationState state) {
        for (ControlDeviceGroupItemCommand command: this.commands) {
            if (Objects.equals(command.id, groupItemCommandId)) {
                if (command.controlCommands != null) {
                    for (ControlDeviceGroupItemControlCommand subCommand : command.controlCommands) {
                        statesLock.lock();
                        VerificationState currentState = this.states.get(groupItemCommandId);
                        // Forwarded only when nothing is saved yet or the new state starts
                        // strictly later; for example, saved 1000 with new 1000 is skipped, while
                        // new 1500 is forwarded.
                        if (currentState == null || state.startedAt > currentState.startedAt) {
                            manager.setVerificationState(subCommand.command, state);
                        }
                        statesLock.unlock();
                    }
                }
            }
        }
    }

    class ControlCommandStateListener implements IControlCommandStateListener {

        /**
         * Maps a changed sub-command back to every group command that lists it.
         */
        @Override
        public void onStateChange(String command, VerificationState state) {
            List<ControlDeviceGroupItemCommand> groupItemCommands = new ArrayList<>();
            for (ControlDeviceGroupItemCommand groupItemCommand: GroupItemCommandStateManager.this.commands) {
                if (groupItemCommand.controlCommands != null) {
                    for (ControlDeviceGroupItemControlCommand controlCommand : groupItemCommand.controlCommands) {
                        if (controlCommand.command.equals(command)) {
                            groupItemCommands.add(groupItemCommand);
                            // The break adds a group only once, even if it lists the same command
                            // several times.
                            break;
                        }
                    }
                }
            }

            for (ControlDeviceGroupItemCommand groupItemCommand: groupItemCommands) {
                // Requires every sub-command of the group to be in this state, not just the one
                // that changed.
                if (isVerificationState(groupItemCommand, state, false)) {
                    VerificationState savedState = GroupItemCommandStateManager.this.states.get(groupItemCommand.id);
                    // equals compares only status and args, so a newer state with the same status
                    // and args does not notify again.
                    if (savedState == null || !savedState.equals(state)) {
                        GroupItemCommandStateManager.this.states.put(groupItemCommand.id, state);

                        for (IGroupItemCommandStateListener listener : GroupItemCommandStateManager.this.listeners.get(groupItemCommand.id)) {
                            listener.onStateChange(groupItemCommand.id, state);
                        }
                    }
                }
            }
        }
    }

}
