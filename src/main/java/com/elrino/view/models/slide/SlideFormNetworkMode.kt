package com.elrino.view.models.slide

/**
 * Set by ContentService from the slide's widgets; not in the Gson adapter lists, so it is written by name.
 */
enum class SlideFormNetworkMode {
    InternetDependant,
    Any
}
