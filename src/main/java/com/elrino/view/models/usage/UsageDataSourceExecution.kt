/*
 * Nullable last-run time and interval, with a mutable list of resources.
 */
package com.elrino.view.models.usage

import java.time.LocalDateTime

class UsageDataSourceExecution(

    var executedLastAt: LocalDateTime?,
    var executionIntervalInMinutes: Long?,
    var resources: ArrayList<UsageDataSourceExecutionResource>

)
