/*
 * Pairs an access token with whether it was just refreshed.
 */
package com.elrino.view.platform

class EnsureValidAccessTokenResponse(val refreshed: Boolean, val token: String) {
}
