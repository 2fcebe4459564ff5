/*
 * Player message reporting whether an application update failed and why.
 */
package com.elrino.view.services.messaging

class MessagingPlayerMessageApplicationUpdateResult(
    val failed: Boolean,
    val failedReason: String?
) : MessagingPlayerMessage()
