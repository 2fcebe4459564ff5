/*
 * Versioned data source holding JavaScript source, libraries and parameter values. Both lists
 * start empty and are changed in place. Only this class can set exampleData, and the execution
 * interval is always five minutes.
 */
package com.elrino.view.models.dataSource

import com.elrino.signagePlayerService.Library
import com.elrino.view.models._base.DtoBaseContentVersion
import com.elrino.view.models.parameter.ParameterValue
import java.util.ArrayList

class DataSourceForm(id: String, name: String, versionId: String, versionNumber: Int, javascriptSource: String) : DtoBaseContentVersion(id, name, versionId, versionNumber) {
    val javascriptSource: String = javascriptSource
    var exampleData: Any? = null
        private set
    val libraries: ArrayList<Library> = ArrayList()
    val parameters: ArrayList<ParameterValue> = ArrayList()
    val executionIntervalInMinutes: Long = 5
}
