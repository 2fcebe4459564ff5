package com.elrino.signagePlayerService.styling.organisationStyle

/**
 * No code names an entry of this type yet; a value without an entry reads as null.
 */
enum class OrganisationStyleFontShadow
