/*
 * Gson adapter that writes IEnumInt enums as their value number and reads a number back to the
 * constant whose value matches. Matching uses the value property, not Kotlin's ordinal.
 */
package com.elrino.view.helpers

import com.elrino.view.Logger
import com.elrino.view.constants.LogConstants
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class GsonEnumByOrdinalSerializer<T : Enum<T>?> : JsonSerializer<T>, JsonDeserializer<T> where T : IEnumInt {
    @Throws(JsonParseException::class)
    override fun deserialize(jsonElement: JsonElement, type: Type, jsonDeserializationContext: JsonDeserializationContext): T? {
        try {
            // type must be a plain Class, because its name is resolved again to list the enum
            // constants.
            val enumClass = Class.forName((type as Class<*>).name) as Class<T>
            val enums = enumClass.enumConstants as Array<out T>

            val searchingByOrdinal = jsonElement.asInt

            for (item in enums) {
                // With Type1(0) and Type2(1), a JSON 1 returns Type2, and a number that matches no
                // constant yields null.
                if ((item as IEnumInt).value == searchingByOrdinal) return item as T
            }

            return null
        } catch (e: ClassNotFoundException) {
            // Only a missing class is logged and rethrown; a failure from asInt on a non-numeric
            // element propagates without logging.
            val msg = "could not deserialize ${jsonElement.asInt} to ${(type as Class<*>).name}"
            Logger.error(LogConstants.BackendGeneral, msg, e)
            throw RuntimeException(e)
        }
    }

    override fun serialize(item: T?, type: Type, jsonSerializationContext: JsonSerializationContext): JsonElement {
        return if (item == null) {
            JsonNull.INSTANCE
        } else {
            JsonPrimitive((item as IEnumInt).value)
        }
    }
}
