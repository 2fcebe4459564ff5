/*
 * A generic reply holder with a list of typed result items and a numeric id.
 */
package com.elrino.brightbooking.display.device.sony

class SonyResponseBody<T>(var result: List<T>, var id: Int)
