/*
 * A prepareAppUpload request body with no parameters, a fixed id and version 1.0.
 */
package com.elrino.brightbooking.display.device.sony

class SonyRequestBodyPrepareAppUpload :
    SonyRequestBody(method = "prepareAppUpload", id = 104, params = mutableListOf(), version = "1.0")
