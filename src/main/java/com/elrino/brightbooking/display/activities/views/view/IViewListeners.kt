/*
 * Lists the queries and commands the view layer can send to its host. ViewActivity implements it.
 * Every status getter returns its result directly except getScreenshot, which hands its result to
 * a callback after an asynchronous pixel copy.
 */
package com.elrino.brightbooking.display.activities.views.view

import com.elrino.brightbooking.display.common.ViewConnectionResult
import com.elrino.brightbooking.display.common.ViewGeneralResult
import com.elrino.brightbooking.display.common.ViewResolutionResult
import com.elrino.brightbooking.display.common.ViewScreenshotResult
import com.elrino.brightbooking.display.common.ViewStorageResult
import com.elrino.brightbooking.display.common.ViewVersionsResult

interface IViewListeners {

    fun getInstallationInformation(): ViewVersionsResult

    fun getGeneral(): ViewGeneralResult

    fun getConnection(): ViewConnectionResult

    fun getStorage(): ViewStorageResult

    fun getResolution(): ViewResolutionResult

    /**
     * The callback runs later on the main looper, not before this method returns.
     */
    fun getScreenshot(callback: (ViewScreenshotResult) -> Unit)

    fun restartOnlyFrontend()

    fun heartbeat()

    fun deactivate()

    fun setDisableValidationOfCertificate(enabled: Boolean)

    fun applicationUpdate(applicationUpdateRequest: ViewApplicationUpdateRequest)

    fun screenControl(on: Boolean)
}
