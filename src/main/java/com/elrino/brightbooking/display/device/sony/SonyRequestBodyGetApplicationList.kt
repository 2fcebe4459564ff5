/*
 * A getApplicationList request body with an empty parameter list, id 60 and version 1.0.
 */
package com.elrino.brightbooking.display.device.sony

class SonyRequestBodyGetApplicationList :
    SonyRequestBody(method = "getApplicationList", id = 60, params = mutableListOf(), version = "1.0")
