/*
 * File-system token plus a uri; the other three values pass to the parent.
 */
package com.elrino.view.models.system

class IdentityStorageAzureToken(

    key: String,
    queryString: String,
    validTill: String,

    val uri: String

) : IdentityStorageFileSystemToken (key, queryString, validTill)
