/*
 * Holds the status and identity details a Qbic device reports. Gson fills it by matching each
 * property to the snake_case JSON key in its SerializedName annotation, not to the Kotlin name.
 * Storage and memory sizes are whole megabytes, while CPU usage and uptime arrive as strings.
 */
package com.elrino.brightbooking.display.device.qbic

import com.google.gson.annotations.SerializedName

/**
 * Gson can create instances without calling this constructor, so a key missing from the JSON may
 * leave a non-null String property holding null.
 */
data class QbicResponseDeviceInfo(
    @SerializedName("fw_version")
    val fwVersion: String,

    @SerializedName("restful_api_version")
    val restfulApiVersion: String,

    @SerializedName("os_type")
    val osType: String,

    @SerializedName("model_id")
    val modelId: String,

    @SerializedName("ip_address")
    val ipAddress: String,

    @SerializedName("up_time")
    val upTime: String,

    @SerializedName("available_storage_size_mb")
    val availableStorageSizeMb: Int,

    @SerializedName("total_storage_size_mb")
    val totalStorageSizeMb: Int,

    @SerializedName("available_memory_size_mb")
    val availableMemorySizeMb: Int,

    @SerializedName("total_memory_size_mb")
    val totalMemorySizeMb: Int,

    @SerializedName("cpu_usage_percent")
    val cpuUsagePercent: String,

    @SerializedName("screen_resolution")
    val screenResolution: String,

    @SerializedName("serial_number")
    val serialNumber: String,

    @SerializedName("eth_mac")
    val ethMac: String,

    @SerializedName("wifi_mac")
    val wifiMac: String,

    @SerializedName("device_uuid")
    val deviceUuid: String,

    @SerializedName("wifi_ip")
    val wifiIp: String,

    @SerializedName("ethernet_ip")
    val ethernetIp: String
)
