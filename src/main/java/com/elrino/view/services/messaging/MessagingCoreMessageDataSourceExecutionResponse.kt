/*
 * Core message that carries the result of a data source execution.
 */
package com.elrino.view.services.messaging

import com.elrino.signagePlayerService.dataSourceExecution.DataSourceExecutionResult

class MessagingCoreMessageDataSourceExecutionResponse(
    val result: DataSourceExecutionResult
) : MessagingCoreMessage()
