/*
 * Holds a single flag which, being a var, can be changed after construction.
 */
package com.elrino.signagePlayerService.widgetExecution

class WidgetPageExecutablePlayerExtrasSettings(
    var disableOverridingDefaultFonts: Boolean,
)
