package com.elrino.view.constants

/**
 * Keep WidgetFormId's text exactly as written, upper-case hex included, wherever it is compared.
 */
object DSTemplatesConstants {
    /// <summary>
    /// The form id.
    /// </summary>
    const val WidgetFormId = "F3F77FA5-09C9-41A7-BA13-9837D22B0F20"

    /// <summary>
    /// The render url parameter name.
    /// </summary>
    const val WidgetParameterRenderUrl = "renderUrl"

    /// <summary>
    /// The url tracking id parameter name.
    /// </summary>
    const val UrlTrackingId = "trackingId"
}
