package com.elrino.signagePlayerService.styling.organisationStyle

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class OrganisationStyleFontShadow(override var value: Int) : IEnumInt {
    None(0),
    Small(1),
    Medium(2),
    Large(3);
}
