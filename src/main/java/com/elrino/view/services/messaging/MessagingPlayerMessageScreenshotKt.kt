/*
 * Maps a view screenshot orientation one-to-one onto the player message orientation. The when has
 * no else branch, so adding an enum constant breaks compilation here until it is mapped.
 */
@file:JvmName("MessagingPlayerMessageScreenshotKt")

package com.elrino.view.services.messaging

import com.elrino.brightbooking.display.common.ViewScreenshotResultOrientation

fun ViewScreenshotResultOrientation.toPlayerMessage(): MessagingPlayerMessageScreenshotOrientation {
    return when (this) {
        ViewScreenshotResultOrientation.Portrait -> MessagingPlayerMessageScreenshotOrientation.Portrait
        ViewScreenshotResultOrientation.Landscape -> MessagingPlayerMessageScreenshotOrientation.Landscape
    }
}
