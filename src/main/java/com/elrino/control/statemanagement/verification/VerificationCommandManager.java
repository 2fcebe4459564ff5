/*
 * Static registry that collects group item commands per device, then starts one handler thread per
 * device with a 5000 ms delay. stop kills every handler and clears all three collections.
 */
package com.elrino.control.statemanagement.verification;

import com.elrino.control.model.configuration.ControlDeviceGroupItemCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class VerificationCommandManager {

    private static Map<UUID, List<ControlDeviceGroupItemCommand>> commandMap = new HashMap<>();
    private static Map<UUID, VerificationCommandHandler> executors = new HashMap<>();
    /**
     * One list shared by all devices' handlers, holding ids of commands whose empty responses
     * count as verified.
     */
    private static List<UUID> allowEmptyIds = new ArrayList<>();

    public static void addGroupItemCommand(UUID deviceId, ControlDeviceGroupItemCommand groupItemCommand, boolean acceptEmpty) {
        List<ControlDeviceGroupItemCommand> commands = commandMap.get(deviceId);
        if (commands == null) {
            commands = new ArrayList<>();
            commandMap.put(deviceId, commands);
        }

        if (acceptEmpty) {
            // Commands that accept empty responses go to the front, so they run first in each
            // round.
            commands.add(0, groupItemCommand);
            allowEmptyIds.add(groupItemCommand.id);
        } else {
            commands.add(groupItemCommand);
        }
    }

    public static void start() {
        for (Map.Entry<UUID, List<ControlDeviceGroupItemCommand>> entry : commandMap.entrySet()) {
            UUID deviceId = entry.getKey();
            // The command list is copied, so later additions do not reach a running handler;
            // allowEmptyIds is passed as the shared list itself.
            VerificationCommandHandler executor = new VerificationCommandHandler(deviceId, new ArrayList<>(entry.getValue()), 5000, allowEmptyIds);
            executors.put(deviceId, executor);
            new Thread(executor).start();
        }
    }

    /**
     * Handlers stop at their next flag check, not immediately.
     */
    public static void stop() {
        for (Map.Entry<UUID, VerificationCommandHandler> entry : executors.entrySet()) {
            VerificationCommandHandler executor = entry.getValue();
            executor.kill();
        }
        executors.clear();
        commandMap.clear();
        allowEmptyIds.clear();
    }
}
