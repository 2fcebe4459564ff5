/*
 * Maps each tenant kind to an integer code.
 */
package com.elrino.brightbooking.display.common

enum class TenantType (var value: Int) {
    MeetWorkVisit(1),
    View(2);

    companion object {
        /**
         * first throws NoSuchElementException for an unmatched value, for example 3.
         */
        fun fromInt(value: Int) = TenantType.values().first{it.value == value}
    }
}
