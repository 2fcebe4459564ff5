/*
 * Runtime exception carrying an ErrorStatus, optional message and arbitrary data, defaulting to
 * General.
 */
package com.elrino.view.exceptions

open class AppError(
    val status: ErrorStatus = ErrorStatus.General,
    override val message: String? = null,
    val data: Any? = null,
    cause: Throwable? = null
) : RuntimeException(message, cause)
