/*
 * The base for the request bodies in this package, each with a method name, numeric id, parameter
 * maps and version string.
 */
package com.elrino.brightbooking.display.device.sony

abstract class SonyRequestBody(var method: String, var id: Int, var params: List<HashMap<String, Any>>, var version: String)
