/*
 * Wraps a single QbicResponseDeviceInfo value in a results property.
 */
package com.elrino.brightbooking.display.device.qbic

data class QbicResponseDeviceInfoResults(val results: QbicResponseDeviceInfo)
