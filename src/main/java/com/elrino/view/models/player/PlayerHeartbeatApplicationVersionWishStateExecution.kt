package com.elrino.view.models.player

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class PlayerHeartbeatApplicationVersionWishStateExecution(override var value: Int) : IEnumInt {
    Unknown(0),
    Failed(1);
}
