/*
 * Player message for an RS-232 command that carries no fields of its own.
 */
package com.elrino.view.services.messaging

class MessagingPlayerMessageExternalDeviceRs232Command : MessagingPlayerMessage()
