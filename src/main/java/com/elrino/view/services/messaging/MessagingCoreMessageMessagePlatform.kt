/*
 * Core message that wraps a platform key and action, passing its id up.
 */
package com.elrino.view.services.messaging

class MessagingCoreMessageMessagePlatform(
    id: String?,
    val key: MessagingPlatformMessageKey,
    val message: MessagingPlatformMessageAction
) : MessagingCoreMessage(id) {

}
