/*
 * Declares SlideEvent, a class with no members or state.
 */
package com.elrino.signagePlayerService

class SlideEvent {
}
