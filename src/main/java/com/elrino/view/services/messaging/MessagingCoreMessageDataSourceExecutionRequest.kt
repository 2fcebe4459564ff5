/*
 * Core message that carries a data source executable for it to be run.
 */
package com.elrino.view.services.messaging

import com.elrino.signagePlayerService.dataSourceExecution.DataSourceExecutable

class MessagingCoreMessageDataSourceExecutionRequest(
    val dataSourceExecutable: DataSourceExecutable
) : MessagingCoreMessage()
