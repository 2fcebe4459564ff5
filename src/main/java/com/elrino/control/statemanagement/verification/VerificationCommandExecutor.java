/*
 * Runs one group item command's verification query on the device connection, reusing a cached
 * response when one exists. It may transform the response through a template processor, then
 * checks it against the expected response and extracts arguments. On success it hands a Verified
 * state, stamped with the round's start time, to the group item command state manager. Nothing is
 * reported when the check fails or the connection is down.
 */
package com.elrino.control.statemanagement.verification;

import com.elrino.control.ControlConfig;
import com.elrino.control.connection.DeviceConnection;
import com.elrino.control.logging.ControlLogger;
import com.elrino.control.logging.ControlLoggerFactory;
import com.elrino.control.model.GroupItemUpdateInitiator;
import com.elrino.control.model.configuration.ControlDeviceGroupItemCommand;
import com.elrino.control.statemanagement.StateManagementFactory;
import com.elrino.control.template.TemplateProcessor;

import java.util.UUID;

public class VerificationCommandExecutor
{
    private ControlLogger logger = ControlLoggerFactory.getInstance();
    private UUID deviceId;
    private DeviceConnection connection;


    public VerificationCommandExecutor(UUID deviceId, DeviceConnection connection) {
        this.deviceId = deviceId;
        this.connection = connection;
    }

    public void executeVerificationCommand(ControlDeviceGroupItemCommand command, long startTime, VerificationCommandCache verificationCommandCache, boolean emptyResultAllowed) {
        if (connection != null && connection.isConnected()) {
            String preprocessed = null;
            String processed = null;

            // Status stays null until verification succeeds; startedAt is overwritten with the
            // round start, so every command verified in a round carries one timestamp for the
            // state manager to compare.
            VerificationState verificationState = new VerificationState(null, GroupItemUpdateInitiator.Verification);
            verificationState.startedAt = startTime;

            if (verificationCommandCache != null) {
                preprocessed = verificationCommandCache.get(command.verificationCommand);
            }

            // A cached null counts as a miss, so a command whose earlier query returned null is
            // sent to the device again.
            if (preprocessed == null) {
                // The end characters are looked up from ControlConfig by the command's message end
                // mode.
                preprocessed = this.connection.executeCommand(command.verificationCommand, 500, false, ControlConfig.MESSAGE_END_CHARACTERS.get(command.controlMessageEndMode), false);
                
                if (verificationCommandCache != null) {
                    verificationCommandCache.add(command.verificationCommand, preprocessed);
                }
            }
            
            if (command.verificationProcessor != null) {
                try {
                    processed = TemplateProcessor.processTemplateFromResult(command.verificationProcessor, preprocessed);
                    logger.debug("Result of processor: " + processed);
                } catch (Exception e) {
                    // On a template error processed stays null, so the check below fails and no
                    // state is reported.
                    logger.error("Template error in processor: " + e.getMessage());
                }
            } else {
                processed = preprocessed;
            }

            // Both conditions are always evaluated
            Boolean isVerified = (processed != null && (emptyResultAllowed || !processed.isEmpty())) &
                    (!command.usingVerification() || command.verificationExpectedResponse.equals(processed));

            // For example, an empty processed result with emptyResultAllowed false is not
            // verified; with it true and usingVerification() false, it is verified.
            if (isVerified) {
                Object[] args = new Object[] {};

                // Extractors read the raw preprocessed response rather than the processed one; a
                // failing extractor leaves its slot null, but the command still counts as
                // verified.
                if (command.verificationArgumentExtractors != null && command.verificationArgumentExtractors.size() > 0) {
                    args = new Object[command.verificationArgumentExtractors.size()];
                    for (int i = 0; i < command.verificationArgumentExtractors.size(); i++) {
                        try {
                            args[i] = TemplateProcessor.processTemplateFromResult(command.verificationArgumentExtractors.get(i), preprocessed);
                        } catch (Exception e) {
                            logger.error("Template error: " + e.getMessage());
                        }
                    }
                }


                verificationState.setStatus(VerificationStatus.Verified);
                verificationState.setArgs(args);
                StateManagementFactory.getGroupItemCommandStateManagerInstance(this.deviceId).setVerificationState(command.id, verificationState);
            }
        }
    }
}
