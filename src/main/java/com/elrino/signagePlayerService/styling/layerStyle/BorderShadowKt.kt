/*
 * Maps each BorderShadow level to a CSS box-shadow made of three stacked shadows, and None to an
 * empty string; the annotation fixes the JVM class name.
 */
@file:JvmName("BorderShadowKt")

package com.elrino.signagePlayerService.styling.layerStyle

fun borderShadowConstants(value: BorderShadow): String {
    // The when has no else branch, so a new BorderShadow value needs a case here.
    return when (value) {
        BorderShadow.None -> ""
        BorderShadow.Small -> "0 1px 5px 0 rgba(0,0,0,.2), 0 2px 2px 0 rgba(0,0,0,.14), 0 3px 1px -2px rgba(0,0,0,.12)"
        BorderShadow.Medium -> "0 3px 5px -1px rgba(0,0,0,.2), 0 5px 8px 0 rgba(0,0,0,.14), 0 1px 14px 0 rgba(0,0,0,.12)"
        BorderShadow.Large -> "0 5px 5px -3px rgba(0,0,0,.2), 0 8px 10px 1px rgba(0,0,0,.14), 0 3px 14px 2px rgba(0,0,0,.12)"
    }
}
