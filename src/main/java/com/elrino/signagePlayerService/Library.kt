/*
 * Turns libraries of JavaScript and CSS files into strings of HTML tags, using static helpers that
 * Java can also call. The per-library helpers filter files by type and join one tag per file with
 * no separator. The list helpers join those results in list order.
 */
package com.elrino.signagePlayerService

class Library(
    val id: String,
    val name: String,
    val version: String,
    val files: ArrayList<LibraryFile>
) {
    companion object {
        @JvmStatic
        fun scriptTags(library: Library): String {
            // Files of other types are dropped, so a library with no JavaScript files yields an
            // empty string.
            return library.files
                .filter { it.type == LibraryFileType.Javascript }
                .joinToString(separator = "") { "<script src=\"${it.url}\" type=\"text/javascript\"></script>" }
        }

        @JvmStatic
        fun cssTags(library: Library): String {
            return library.files
                .filter { it.type == LibraryFileType.Css }
                .joinToString(separator = "") { "<link rel=\"stylesheet\" href=\"${it.url}\">" }
        }

        @JvmStatic
        fun tags(library: Library): String {
            // Within one library, the script tags come before the stylesheet links.
            return "" +
                    scriptTags(library) +
                    cssTags(library)
        }

        @JvmStatic
        fun allScriptTags(libraries: ArrayList<Library>): String {
            return libraries.joinToString(separator = "") {
                scriptTags(
                    it
                )
            }
        }

        @JvmStatic
        fun allCssTags(libraries: ArrayList<Library>): String {
            return libraries.joinToString(separator = "") {
                cssTags(
                    it
                )
            }
        }

        @JvmStatic
        fun allTags(libraries: ArrayList<Library>, combineByLibrary: Boolean = true): String {
            var curHtml = ""

            // For libraries A and B, true gives A scripts, A css, B scripts, B css; false gives A
            // scripts, B scripts, A css, B css.
            if (combineByLibrary) {
                curHtml += libraries.joinToString(separator = "") { tags(it) }
            } else {
                curHtml += libraries.joinToString(separator = "") { scriptTags(it) }
                curHtml += libraries.joinToString(separator = "") { cssTags(it) }
            }

            return curHtml
        }
    }

}
