/*
 * A callback that ignores its result argument and logs under BackendContent that data-source
 * execution succeeded.
 */
package com.elrino.view.services

import com.elrino.view.Logger
import com.elrino.view.constants.LogConstants

internal object ContentServiceExecuteUpdateSucceededCallback : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        Logger.info(LogConstants.BackendContent, "Execution of data sources succeeded, continuing now")
    }
}
