/*
 * Counts skipped slides per reason, and total() sums the three counters.
 */
package com.elrino.view.models.executable

class SlideSkipCounts() {
    var internetDependant = 0
    var premiumTemplate = 0
    var streamableContent = 0

    fun total(): Int {
        return internetDependant + premiumTemplate + streamableContent;
    }
}
