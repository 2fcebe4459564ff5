/*
 * A requestReboot request body; it has no parameters, so only the method, id and version are set.
 */
package com.elrino.brightbooking.display.device.sony

class SonyRequestBodyRequestReboot :
    SonyRequestBody(method = "requestReboot", id = 10, params = mutableListOf(), version = "1.0")
