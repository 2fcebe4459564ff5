/*
 * Describes one font file, linked to its family by organisationFontFamilyId, with style flags and
 * extension.
 */
package com.elrino.signagePlayerService.styling.organisationFont

class OrganisationFontFamilyFont(
    val id: String,
    val name: String,
    val organisationFontFamilyId: String,
    val isBold: Boolean,
    val isItalic: Boolean,
    val fileExtension: String
) {
}
