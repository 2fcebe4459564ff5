package com.elrino.view.constants

object FileNameConstants
{
    /// <summary>
    /// The json extension.
    /// </summary>
    val jsonExtension = ".json"

    // jsonExtension must stay declared above these names, because initialisers run top to bottom.
    // Read before it is set, it is null and the name becomes "formnull".
    val form = "form${jsonExtension}"
    val authorisation = "authorisation${jsonExtension}"
    val identity = "identity${jsonExtension}"
    val player = "player${jsonExtension}"
    val playerState = "player-state${jsonExtension}"
    val content = "content${jsonExtension}"

    // The file is information.json, without the client prefix that the property name carries.
    val clientInformation = "information${jsonExtension}"

    /// <summary>
    /// The client usage slide data source execution outputs.
    /// </summary>
    val clientUsageSlideDataSourceExecutionOutputs = "usage-slide-data-source-execution-outputs${jsonExtension}"

    /// <summary>
    /// The client usage media library items.
    /// </summary>
    val usageMediaLibraryItems = "usage-media-library-items${jsonExtension}"

    /// <summary>
    /// The client usage slides.
    /// </summary>
    val usageSlides = "usage-slides${jsonExtension}"

    val usageOnDemandMediaLibraryItems = "usage-on-demand-media-library-items${jsonExtension}"

    val dataSourceUsageResources = "usage-resources${jsonExtension}"
}
