package com.elrino.view.services.messaging

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class MessagingPlayerMessageMode(override var value: Int) : IEnumInt {
    Request(0),
    Event(1),
    Result(2),
    Log(3);
}
