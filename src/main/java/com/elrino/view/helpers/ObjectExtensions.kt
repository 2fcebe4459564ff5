package com.elrino.view.helpers

import com.google.gson.JsonObject
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import unnamed.toJson
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1

object ObjectExtensions {
    /**
     * Clone method by using JSON.
     * @source: The soure of the object you want to elone.
     * @return type: The type of the cloned object.
     */
    inline fun <reified T : Any> clone(source: T): T = unnamed.mainJsonBuilder.fromJson(source.toJson(), object : TypeToken<T>() {}.type)

    /**
     * Filter specific properties and optionally subproperties.
     * @data: The data to filter.
     * @propertyQuery: On Obect: "ProperyName"
     *                 On object: "ProperyName.SubProperty"
     *                 On Array: "[0].SubProperty"
     * @return: The filtered data.
     */
    fun filterOnQuery(data: Any, propertyQuery: String): Any
    {
        // Segments that match no key leave the current reference as it is, so a query that matches
        // nothing returns the input unchanged.
        var resultRef:Any = data
        // Bracket indexes become dotted segments, so "a[0].b" walks a, then 0, then b.
        for(prp in propertyQuery.replace("\\[(\\w+)\\]".toRegex(), ".$1").replace("/^\\./", "").split('.'))
        {
            // Create object, for both forms(normal and collection) to convert into object with unnamed properties. Sorry for that one.
            var stripedRef = LinkedTreeMap<String, Any?>()
            // Collections are keyed by their index as a string, so one key lookup serves both
            // lists and objects.
            if(resultRef is Collection<*>)
                resultRef.forEachIndexed { index, item -> stripedRef[index.toString()] = item }
            else stripedRef =
                unnamed.mainJsonBuilder.fromJson(resultRef.toJson(), object : TypeToken<LinkedTreeMap<String, Any?>>() {}.type)

            // Now go throw the properties.
            if(stripedRef.containsKey(prp)) {
                val foundRef = stripedRef[prp]!!
                // Collections are copied into a new list; anything else is rebuilt through JSON as
                // plain Gson maps, strings, numbers and booleans.
                resultRef =
                    if (foundRef is Collection<*>) ArrayList(foundRef) else unnamed.mainJsonBuilder.fromJson(
                        foundRef.toJson(),
                        object : TypeToken<Any>() {}.type
                    )
            }
        }
        return resultRef
    }

    /*
     * Assign the source object (and sub properties) to the target object. This will overwrite the existing values.
     * @source: The soure of the object that you want to assign.
     * @target: The target object.
     */
    inline fun <reified T>assign(target: T, source: T): T
    {
        // Only non-null source values are applied to the target. The returned object is a new JSON
        // copy of source, not the target instance.
        source!!::class.members.filterIsInstance<KProperty1<*, *>>().forEach { prp ->
            val prpVal= (prp as KProperty1<Any, *>).get(source)
            if (prpVal != null)
            {
                // Throws when the target has no member with the same name.
                val prop = target!!::class.members.firstOrNull { it.name == prp.name }!!
                (prop as? KMutableProperty1<Any, Any?>)?.set(target, prpVal)
            }
        }
        // Fix the link of list or objects with a re-creation.
        return unnamed.mainJsonBuilder.fromJson(source.toJson(), object : TypeToken<T>() {}.type)
    }


    /**
     * Builds a form-urlencoded string with UTF-8 encoding, e.g. {"a":"b c"} gives "a=b+c". Object
     * values make getAsString throw.
     */
    @Throws(UnsupportedEncodingException::class)
    fun serialize(jsonObject: JsonObject) = jsonObject
        .keySet()
        .map { Pair(it, jsonObject.get(it).asString) }
        .map { "${URLEncoder.encode(it.first, "utf-8")}=${URLEncoder.encode(it.second, "utf-8")}" }
        .joinToString( "&" )
}
