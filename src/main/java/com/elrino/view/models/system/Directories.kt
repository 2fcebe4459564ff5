/*
 * Read-only holder of directory path strings and one content-browsing flag.
 */
package com.elrino.view.models.system

class Directories(

    val root: String,
    val content: String,
    val contentBrowseableByAbsolutePath: Boolean,
    val logs: String,
    val public: String

)
