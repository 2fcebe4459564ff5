/*
 * Data source settings for a widget form; the form and parameters come from the constructor, and
 * the query and paging options are set afterwards.
 */
package com.elrino.view.models.widget

import com.elrino.view.models.dataSource.DataSourceForm

import java.util.ArrayList

class WidgetFormDataSourceConfiguration(
        var dataSourceForm: DataSourceForm?,
        var dataSourceParameters: ArrayList<WidgetFormDataSourceParameterValue>?
) {
    /**
     * These options are null until assigned, so null means not set.
     */
    var dataQuery: String? = null
    var useExampleData: Boolean? = null
    var pagingEnabled: Boolean? = null
    var pagingSize: Int? = null
}
