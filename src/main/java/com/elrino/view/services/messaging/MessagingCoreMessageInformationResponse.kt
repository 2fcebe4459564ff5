/*
 * Core message reporting an information response type together with a width and height.
 */
package com.elrino.view.services.messaging

class MessagingCoreMessageInformationResponse(
    val type: MessagingCoreMessageInformationResponseType,
    val width: Int,
    val height: Int
) : MessagingCoreMessage() {

}
