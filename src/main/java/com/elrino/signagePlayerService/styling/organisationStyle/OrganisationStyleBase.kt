/*
 * Holds one font for the default style and one for each of six heading levels, and get returns the
 * font for a given style type.
 */
package com.elrino.signagePlayerService.styling.organisationStyle

class OrganisationStyleBase {
    /**
     * These are lateinit, so reading id, name or any font before it is assigned throws
     * UninitializedPropertyAccessException; every field must be set before use.
     */
    lateinit var id: String
    lateinit var name: String

    lateinit var default: OrganisationStyleFont
    lateinit var heading1: OrganisationStyleFont
    lateinit var heading2: OrganisationStyleFont
    lateinit var heading3: OrganisationStyleFont
    lateinit var heading4: OrganisationStyleFont
    lateinit var heading5: OrganisationStyleFont
    lateinit var heading6: OrganisationStyleFont

    /**
     * The when covers every enum constant with no else branch, so a new style type will not
     * compile until it gets a branch here.
     */
    fun get(style: OrganisationStyleFontStyleType): OrganisationStyleFont {
        return when (style) {
            OrganisationStyleFontStyleType.Default -> default
            OrganisationStyleFontStyleType.Heading1 -> heading1
            OrganisationStyleFontStyleType.Heading2 -> heading2
            OrganisationStyleFontStyleType.Heading3 -> heading3
            OrganisationStyleFontStyleType.Heading4 -> heading4
            OrganisationStyleFontStyleType.Heading5 -> heading5
            OrganisationStyleFontStyleType.Heading6 -> heading6
        }
    }
}
