/*
 * Holds the URI parts that StringHelper.parseUri captures as regex groups.
 */
package com.elrino.view.helpers

class ParsedUri(val href: String, val protocol: String, val host: String, val hostname: String, val port: String, val pathname: String, val search: String, val hash:String)
