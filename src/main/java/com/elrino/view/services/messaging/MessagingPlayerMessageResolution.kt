package com.elrino.view.services.messaging

/**
 * Width and height in pixels, as the screen reports them.
 */
class MessagingPlayerMessageResolution(
    val width: Int,
    val height: Int
) : MessagingPlayerMessage()
