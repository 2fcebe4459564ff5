/*
 * Player message carrying a screenshot as base64 text with its orientation.
 */
package com.elrino.view.services.messaging

class MessagingPlayerMessageScreenshot(
    val base64: String,
    val orientation: MessagingPlayerMessageScreenshotOrientation
) : MessagingPlayerMessage() {

}
