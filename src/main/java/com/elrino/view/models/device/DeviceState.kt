/*
 * Device activation state. Only activated is required, and the codes, tokens, their expiry strings
 * and endpoint base default to null.
 */
package com.elrino.view.models.device

class DeviceState(
    var activated: Boolean,
    var activationCode: String? = null,
    var activationCodeValidTill: String? = null,
    var refreshToken: String? = null,
    var accessToken: String? = null,
    var accessTokenValidTill: String? = null,
    var endPointBase: String? = null,

)
