/*
 * Activation code returned by getViewActivationCode, with its validTill value and an optional id.
 */
package com.elrino.brightbooking.display.common

class DeviceActivationCodeGenerate (
    val id: String?,
    val code: String,
    val validTill: String
)
