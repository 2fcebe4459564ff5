/*
 * Contract for objects with a mutable pixel width and height.
 */
package com.elrino.view.models

interface IResolution {
    var width: Int;
    var height: Int;
}
