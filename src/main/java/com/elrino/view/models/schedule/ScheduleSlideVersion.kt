/*
 * Slide version with its id and name held in DtoBaseName, plus a file location string and a fixed
 * index.
 */
package com.elrino.view.models.schedule

import com.elrino.view.models._base.DtoBaseName

class ScheduleSlideVersion(id: String, name: String, fileLocationWithVersion: String, index: Int, isDisabled: Boolean?) : DtoBaseName(id, name) {

    val fileLocationWithVersion: String
    val index: Int
    /**
     * Null here is a third case, separate from false.
     */
    val isDisabled: Boolean?

    init {
        this.fileLocationWithVersion = fileLocationWithVersion
        this.index = index
        this.isDisabled = isDisabled
    }

}
