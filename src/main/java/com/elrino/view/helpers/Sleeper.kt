/*
 * Pairs a thread with an optional result, null by default.
 */
package com.elrino.view.helpers

class Sleeper(var thread: Thread, var result: Any? = null)
