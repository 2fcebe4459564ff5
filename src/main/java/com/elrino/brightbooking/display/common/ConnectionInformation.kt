/*
 * Mutable holder for one network interface's settings. Every field is optional, and type stays
 * Unknown until it is set.
 */
package com.elrino.brightbooking.display.common

class ConnectionInformation (
    var type: ConnectionInformationType = ConnectionInformationType.Unknown,
    var interfaceName: String? = null,
    var address: String? = null,
    var netmask: String? = null,
    var gateway: String? = null,
    var method: ConnectionInformationMethod? = null,
    var dns1: String? = null,
    var dns2: String? = null,
    var mac: String? = null
)
