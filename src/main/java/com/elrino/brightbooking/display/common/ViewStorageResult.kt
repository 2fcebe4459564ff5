/*
 * Capacity, free and used figures for two disks; every second-disk figure may be null.
 */
package com.elrino.brightbooking.display.common

class ViewStorageResult (
    val disk1Capacity: Long,
    val disk1Free: Long,
    val disk1Used: Long,
    val disk2Capacity: Long?,
    val disk2Free: Long?,
    val disk2Used: Long?
)
