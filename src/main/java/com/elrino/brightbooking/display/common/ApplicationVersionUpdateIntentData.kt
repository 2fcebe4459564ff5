/*
 * Carries the details of an application update between Android components inside a Bundle.
 * toIntentBundle serializes the whole object to JSON under one key, and fromIntentBundle reads
 * that key back and parses it, so both sides must go through this class to agree on the key and
 * the format. The getInstance overloads build it from raw values, from a
 * ViewApplicationUpdateRequest or from an ApplicationVersionView. Only downloadLocation is
 * required to be non-null.
 */
package com.elrino.brightbooking.display.common

import android.os.Bundle
import com.elrino.brightbooking.display.activities.views.view.ViewApplicationUpdateRequest
import com.elrino.brightbooking.display.utils.StringUtils
import kotlin.jvm.JvmStatic

class ApplicationVersionUpdateIntentData(
        val versionCode: Int?,
        val versionName: String?,
        val downloadLocation: String,
        val fileHash: String?
) {
    fun toIntentBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString(INTENT_DATA, StringUtils.toJson(this))
        return bundle
    }

    companion object {
        /**
         * The writer and the reader share this key, so changing it stops fromIntentBundle from
         * finding data written under the old key.
         */
        private const val INTENT_DATA = "INTENT_APPLICATION_VERSION_UPDATE_DATA"

        /**
         * A bundle not written by toIntentBundle yields null from getString, which is passed
         * straight to fromJson.
         */
        @JvmStatic fun fromIntentBundle(bundle: Bundle): ApplicationVersionUpdateIntentData {
            return StringUtils.fromJson(bundle.getString(INTENT_DATA), ApplicationVersionUpdateIntentData::class.java)
        }

        /**
         * Takes non-null values, although the class itself allows a null version code, name and
         * hash.
         */
        @JvmStatic fun getInstance(versionCode: Int, versionName: String, downloadLocation: String, fileHash: String): ApplicationVersionUpdateIntentData {
            return ApplicationVersionUpdateIntentData(
                    versionCode,
                    versionName,
                    downloadLocation,
                    fileHash
            )
        }

        @JvmStatic fun getInstance(applicationUpdateRequest: ViewApplicationUpdateRequest): ApplicationVersionUpdateIntentData {
            return ApplicationVersionUpdateIntentData(
                    applicationUpdateRequest.versionCode,
                    applicationUpdateRequest.versionName,
                    applicationUpdateRequest.downloadLocation,
                    applicationUpdateRequest.fileHash
            )
        }

        @JvmStatic fun getInstance(applicationVersionView: ApplicationVersionView): ApplicationVersionUpdateIntentData {
            return ApplicationVersionUpdateIntentData(
                    applicationVersionView.Code,
                    applicationVersionView.Name,
                    applicationVersionView.DownloadLocation,
                    applicationVersionView.FileHash
            )
        }
    }
}
