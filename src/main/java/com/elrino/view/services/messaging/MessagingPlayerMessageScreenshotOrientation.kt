package com.elrino.view.services.messaging

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class MessagingPlayerMessageScreenshotOrientation(override var value: Int) : IEnumInt {
    Portrait(0),
    Landscape(1);
}
