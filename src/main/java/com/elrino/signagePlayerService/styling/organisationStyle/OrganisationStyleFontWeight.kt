package com.elrino.signagePlayerService.styling.organisationStyle

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class OrganisationStyleFontWeight(override var value: Int) : IEnumInt {
    Normal(0),
    Bold(1);
}
