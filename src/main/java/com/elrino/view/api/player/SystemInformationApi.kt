/*
 * Builds one combined system report from the general, connection and storage data of a
 * SystemService and sends it as a JSON response. Only the selected fields are copied into a fresh
 * SystemInformation model, so the output shape is set by that model rather than by the service's
 * result types.
 */
package com.elrino.view.api.player

import com.elrino.view.helpers.ApiHelper
import com.elrino.view.models.system.SystemInformation
import com.elrino.view.services.SystemService

import io.javalin.http.Context

object SystemInformationApi {
    fun getSystemInformation(context: Context) {
        // A new service instance is created per request, so nothing is cached between calls and
        // each report reflects the state at request time.
        val systemService = SystemService()
        val systemInformation = SystemInformation()
        val generalInformation = systemService.getGeneralInformation()
        // Fields are copied one by one, so a field added to the service result appears in the
        // response only if a matching assignment is added here.
        systemInformation.general.applicationVersionIdentifier = generalInformation.applicationVersionIdentifier
        systemInformation.general.operatingSystemType = generalInformation.operatingSystemType
        systemInformation.general.operatingSystemTypeText = generalInformation.operatingSystemTypeText
        systemInformation.general.operatingSystemVersion = generalInformation.operatingSystemVersion
        systemInformation.general.deviceManufacturer = generalInformation.deviceManufacturer
        systemInformation.general.deviceModel = generalInformation.deviceModel
        systemInformation.general.deviceSerialNumber = generalInformation.deviceSerialNumber
        systemInformation.general.deviceFirmwareInfo = generalInformation.deviceFirmwareInfo
        systemInformation.general.uptime = generalInformation.uptime
        systemInformation.general.uptimeText = generalInformation.uptimeText
        systemInformation.general.localTime = generalInformation.localTime
        systemInformation.general.localTimeText = generalInformation.localTimeText
        systemInformation.general.localTimeZone = generalInformation.localTimeZone
        systemInformation.general.localTimeOffset = generalInformation.localTimeOffset
        // The connection block copies both the coded values (type, method) and their Text forms,
        // so clients get the raw code alongside a readable label.
        val connectionInformation = systemService.getConnectionInformation()
        systemInformation.connection.type = connectionInformation.type
        systemInformation.connection.typeText = connectionInformation.typeText
        systemInformation.connection.interfaceName = connectionInformation.interfaceName
        systemInformation.connection.address = connectionInformation.address
        systemInformation.connection.netmask = connectionInformation.netmask
        systemInformation.connection.gateway = connectionInformation.gateway
        systemInformation.connection.method = connectionInformation.method
        systemInformation.connection.methodText = connectionInformation.methodText
        systemInformation.connection.dns1 = connectionInformation.dns1
        systemInformation.connection.dns2 = connectionInformation.dns2
        systemInformation.connection.mac = connectionInformation.mac
        val storageInformation = systemService.getStorageInformation()
        // Storage takes the preformatted Text variants rather than raw figures, so these four
        // response fields carry display strings, not numbers.
        systemInformation.storage.disk1 = storageInformation.disk1Text
        systemInformation.storage.disk2 = storageInformation.disk2Text
        systemInformation.storage.mediaLibraryItems = storageInformation.mediaLibraryItemText
        systemInformation.storage.slides = storageInformation.slideText
        // The serialised model becomes the body of an OK JSON response through ApiHelper.
        ApiHelper.returnOkResponseJson(context, systemInformation)
    }
}
