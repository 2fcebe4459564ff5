/*
 * Open, read-only token of three strings, extended by the Azure token.
 */
package com.elrino.view.models.system

open class IdentityStorageFileSystemToken(

    val key: String,
    val queryString: String,
    val validTill: String

)
