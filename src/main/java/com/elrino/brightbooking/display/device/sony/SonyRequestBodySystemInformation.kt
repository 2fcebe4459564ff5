/*
 * A getSystemInformation request body that sends an empty parameter list and the fixed id 33.
 */
package com.elrino.brightbooking.display.device.sony

class SonyRequestBodySystemInformation :
    SonyRequestBody(method = "getSystemInformation", id = 33, params = mutableListOf(), version = "1.0")
