/*
 * Pairs a file's URL with its type, which Library uses to choose the tag.
 */
package com.elrino.signagePlayerService

class LibraryFile(
    var type: LibraryFileType,
    var url: String
)
