/*
 * Groups a data source's JavaScript source with its libraries, named parameters and player
 * details.
 */
package com.elrino.signagePlayerService.dataSourceExecution

import com.elrino.signagePlayerService.Library


class DataSourceExecutable (
    val javascriptSource: String,
        val libraries: ArrayList<Library>,
    val parameters: HashMap<String, Any>,
    val player: DataSourceExecutablePlayer
)
