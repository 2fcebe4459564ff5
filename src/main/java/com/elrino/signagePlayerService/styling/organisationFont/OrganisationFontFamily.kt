/*
 * Groups an organisation's font files under one family id and name.
 */
package com.elrino.signagePlayerService.styling.organisationFont

class OrganisationFontFamily(
    val id: String,
    val name: String,
    val fonts: ArrayList<OrganisationFontFamilyFont>
) {
}
