package com.elrino.view.models.device

/**
 * value is the claim's raw text; the "profile" claim holds an IdentityDevice as JSON.
 */
class IdentityClaim(
    val type: String,
    val value: String
)
