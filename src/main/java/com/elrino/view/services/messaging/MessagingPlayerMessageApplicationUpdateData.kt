/*
 * Player message describing an application update: where to fetch it, how many retries, and the
 * reboot delay.
 */
package com.elrino.view.services.messaging

class MessagingPlayerMessageApplicationUpdateData(
    val name: String?,
    val versionCode: Int?,
    val url: String,
    val hash: String?,
    val retryCount: Int,
    val rebootDelay: Long,
) : MessagingPlayerMessage()
