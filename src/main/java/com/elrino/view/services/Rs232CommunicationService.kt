/*
 * Exposes an RS232 reset that only writes an info log entry and changes no state.
 */
package com.elrino.view.services

import com.elrino.view.Logger
import com.elrino.view.constants.LogConstants

object Rs232CommunicationService
{
  fun reset()
  {
    Logger.info(LogConstants.BackendSystem, "Clearing rs232 configuration")
  }
}
