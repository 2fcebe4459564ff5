/*
 * Group that a user-defined tag can point to. It carries an id, a name and optional string
 * metadata in a LinkedTreeMap.
 */
package com.elrino.view.models.player

import com.google.gson.internal.LinkedTreeMap

class PlayerUserDefinedTagGroup(id: String, name: String, metadata: LinkedTreeMap<String, String>?) {
    var id: String;
    var name: String;
    var metadata: LinkedTreeMap<String, String>?;

    init {
        this.id = id
        this.name = name
        this.metadata = metadata
    }

}
