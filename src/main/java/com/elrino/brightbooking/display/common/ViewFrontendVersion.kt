/*
 * Immutable pair of a frontend version id and its timestamp, both stored as strings.
 */
package com.elrino.brightbooking.display.common

class ViewFrontendVersion (
    val versionId: String,
    val timestamp: String
)
