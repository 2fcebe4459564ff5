package com.elrino.view.services.messaging

import com.elrino.view.helpers.IEnumString

/**
 * Each value equals its entry name.
 */
enum class MessagingCoreMessageInformationResponseType(override var value: String) : IEnumString {
    Resolution("Resolution");
}
