/*
 * Collects nine component identifier strings as read-only properties of a singleton object.
 */
package com.elrino.view.models.parameter

/**
 * These are plain val properties rather than const, so Java callers reach them through getters on
 * the INSTANCE object.
 */
object ParameterComponentConstants {
    val TextParameterComponent = "TextParameterComponent"
    val RangeParameterComponent = "RangeParameterComponent"
    val NumberParameterComponent = "NumberParameterComponent"
    val SelectParameterComponent = "SelectParameterComponent"
    /**
     * fontParameterComponent, picturesParameterComponent and videosParameterComponent have
     * lower-case names, but their values start upper case like the others.
     */
    val fontParameterComponent = "FontParameterComponent"
    val ColorParameterComponent = "ColorParameterComponent"
    val picturesParameterComponent = "PicturesParameterComponent"
    val videosParameterComponent = "VideosParameterComponent"
    val BooleanParameterComponent = "BooleanParameterComponent"
}
