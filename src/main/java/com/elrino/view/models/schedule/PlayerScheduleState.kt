/*
 * Mutable content schedule state. Channel and Zone are inner classes, so building one needs an
 * outer instance, as in state.Channel(...) and channel.Zone(...).
 */
package com.elrino.view.models.schedule

class PlayerScheduleState(
    var contentVersionId: String?, var contentVersionModifiedAt: String, var start: String,
    var end: String, var channels: ArrayList<Channel>,
) {
    inner class Channel(var name: String, var zones: List<Zone>) {
        inner class Zone(var name: String) {
        }
    }
}
