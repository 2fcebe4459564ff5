/*
 * Platform message pairing a device action type with untyped, optional data.
 */
package com.elrino.view.services.messaging

class MessagingPlatformMessageAction(
    id: String?,
    val type: MessagingPlatformMessageDeviceActionType,
    val data: Any?
) : MessagingPlatformMessage(id) {

}
