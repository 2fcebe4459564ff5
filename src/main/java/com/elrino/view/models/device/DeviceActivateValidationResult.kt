/*
 * Gson maps the JSON keys Id, Name and UrlApi onto these properties.
 */
package com.elrino.view.models.device

import com.google.gson.annotations.SerializedName

class DeviceActivateValidationResult(
    @SerializedName("Id")
    val id: String,
    @SerializedName("Name")
    val name: String,
    @SerializedName("UrlApi")
    val urlApi: String)
