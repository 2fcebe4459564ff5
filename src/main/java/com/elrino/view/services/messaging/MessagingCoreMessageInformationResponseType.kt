package com.elrino.view.services.messaging

import com.elrino.view.helpers.IEnumString

/**
 * No code names an entry of this type yet; a value without an entry reads as null.
 */
enum class MessagingCoreMessageInformationResponseType(override var value: String) : IEnumString
