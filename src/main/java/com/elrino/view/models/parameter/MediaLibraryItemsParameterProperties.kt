/*
 * Subclasses ParameterProperties for a nullable MediaLibraryItemsParameterPropertyValue, passing
 * all three constructor arguments straight to the base class.
 */
package com.elrino.view.models.parameter

class MediaLibraryItemsParameterProperties(displayName: String, propertyName: String, value: MediaLibraryItemsParameterPropertyValue?) :
    ParameterProperties<MediaLibraryItemsParameterPropertyValue?>(displayName, propertyName, value)
