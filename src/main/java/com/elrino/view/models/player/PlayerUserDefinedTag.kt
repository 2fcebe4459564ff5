/*
 * User-defined tag with an id, a name, optional string metadata and an optional group.
 */
package com.elrino.view.models.player

import com.google.gson.internal.LinkedTreeMap

class PlayerUserDefinedTag(id: String, name: String, metadata: LinkedTreeMap<String, String>?, group: PlayerUserDefinedTagGroup?) {
    var id: String;
    var name: String;
    /**
     * Gson's LinkedTreeMap keeps insertion order when iterated. It is null when no metadata
     * exists.
     */
    var metadata: LinkedTreeMap<String, String>?
    var group: PlayerUserDefinedTagGroup?;

    init {
        this.id = id
        this.name = name
        this.metadata = metadata
        this.group = group
    }

}
