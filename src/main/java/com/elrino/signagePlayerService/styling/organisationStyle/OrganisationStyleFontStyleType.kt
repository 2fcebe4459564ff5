/*
 * Names the seven text style slots, each with a lowercase string value exposed through
 * IEnumString.
 */
package com.elrino.signagePlayerService.styling.organisationStyle

import com.elrino.view.helpers.IEnumString

enum class OrganisationStyleFontStyleType(override var value: String) : IEnumString {
    Default("default"),
    Heading1("heading1"),
    Heading2("heading2"),
    Heading3("heading3"),
    Heading4("heading4"),
    Heading5("heading5"),
    Heading6("heading6"),
}
