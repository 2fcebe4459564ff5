/*
 * Versioned content base whose id is required, unlike DtoBase's nullable id.
 */
package com.elrino.view.models._base

open class DtoBaseContentVersion(id: String, val name: String, val versionId: String, val versionNumber: Int) : DtoBase(id) {

}
