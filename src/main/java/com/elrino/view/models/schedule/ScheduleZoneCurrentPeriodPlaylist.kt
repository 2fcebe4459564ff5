package com.elrino.view.models.schedule

import com.elrino.view.models._base.DtoBaseName

/**
 * A playlist of the current period by id and name only; its slides are kept on the period.
 */
class ScheduleZoneCurrentPeriodPlaylist(id: String, name: String) : DtoBaseName(id, name)
