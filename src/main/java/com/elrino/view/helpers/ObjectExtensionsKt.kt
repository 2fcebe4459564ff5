@file:JvmName("ObjectExtensionsKt")

package com.elrino.view.helpers

import com.google.gson.reflect.TypeToken
import unnamed.toJson

/*
 * Calls the default toJson and fromJson methods from the mainJsonBuilder.
 */
inline fun <reified T:Any>Any.recreateAsType(): T {
    // Round-trips through JSON, so only what Gson serializes survives, and the result is a new
    // instance.
    return unnamed.mainJsonBuilder.fromJson(this.toJson(), object : TypeToken<T>() {}.type)
}

/*
 * Calls the default toJson and fromJson methods from the mainJsonBuilder. Method is nullable.
 */
inline fun <reified T : Any?>Any?.recreateAsTypeNullable(): T? {

    // A null receiver returns null without calling Gson.
    return if(this != null) unnamed.mainJsonBuilder.fromJson(this.toJson(), object : TypeToken<T>() {}.type)else null
}
