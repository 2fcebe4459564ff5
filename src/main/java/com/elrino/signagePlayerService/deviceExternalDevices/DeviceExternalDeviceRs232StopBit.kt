package com.elrino.signagePlayerService.deviceExternalDevices

import com.elrino.view.helpers.IEnumInt

/**
 * No code names an entry of this type yet; a value without an entry reads as null.
 */
enum class DeviceExternalDeviceRs232StopBit(override var value: Int) : IEnumInt
