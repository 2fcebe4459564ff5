/*
 * Holds one text style's font settings as read-only constructor properties; nothing here checks
 * ranges, or that uppercase and lowercase are not both true.
 */
package com.elrino.signagePlayerService.styling.organisationStyle

class OrganisationStyleFont(

    val type: OrganisationStyleFontStyleType,
    val family: String,
    val size: Int,
    val spacing: Int,
    val lineHeight: Float,
    val color: String,
    val shadow: OrganisationStyleFontShadow,

    val weight: OrganisationStyleFontWeight,
    val italic: Boolean,

    val underline: Boolean,
    val strikethrough: Boolean,

    val uppercase: Boolean,
    val lowercase: Boolean,

    )
