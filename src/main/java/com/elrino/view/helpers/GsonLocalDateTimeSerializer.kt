/*
 * Gson adapter that writes LocalDateTime as ISO local date-time text, with no offset or zone, and
 * parses the same format back.
 */
package com.elrino.view.helpers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class GsonLocalDateTimeSerializer : JsonSerializer<LocalDateTime>, JsonDeserializer<LocalDateTime> {

    @Throws(JsonParseException::class)
    override fun deserialize(
        jsonElement: JsonElement,
        type: Type,
        jsonDeserializationContext: JsonDeserializationContext
    ): LocalDateTime {
        try {
            // Text with an offset or zone suffix, or any other malformed string, throws
            // DateTimeParseException, which propagates to the caller.
            return LocalDateTime.parse(jsonElement.asString, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        } catch (e: ClassNotFoundException) {
            throw RuntimeException(e)
        }
    }

    override fun serialize(
        date: LocalDateTime,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        // Both directions use the same formatter, so a serialized value parses back to an equal
        // LocalDateTime.
        return JsonPrimitive(date.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME))
    }

}
