/*
 * Player message reporting capacity, free space and used space for one disk and for an optional
 * second disk.
 */
package com.elrino.view.services.messaging

class MessagingPlayerMessageStorage(
    val disk1Capacity: Long,
    val disk1Free: Long,
    val disk1Used: Long,
    val disk2Capacity: Long?,
    val disk2Free: Long?,
    val disk2Used: Long?
) : MessagingPlayerMessage()
