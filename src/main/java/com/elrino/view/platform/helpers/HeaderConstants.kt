/*
 * Holds the header names for device activation validity, one for the entry side and one for the
 * tenant side, exposed read-only through getters over private values.
 */
package com.elrino.view.platform.helpers

object HeaderConstants {
    private val DeviceActivateValidation_Entry_ValidTill =
        "OwinContextDisplayActivationCodeValidTill"
    private val DeviceActivateValidation_Tenant_ValidTill =
        "X-DeviceActivateValidation-ValidTill"

    val deviceActivateValidation_Entry_ValidTill: String
        get() = DeviceActivateValidation_Entry_ValidTill
    val deviceActivateValidation_Tenant_ValidTill: String
        get() = DeviceActivateValidation_Tenant_ValidTill
}
