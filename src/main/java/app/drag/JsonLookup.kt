package app.drag

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Small lookups on parsed JSON. */
object JsonLookup {
    /** The string value of [key] in [element] when it is an object holding a JSON string there, else null. */
    @JvmStatic
    fun stringOrNull(element: JsonElement?, key: String): String? =
        ((element as? JsonObject)?.get(key) as? JsonPrimitive)?.takeIf { it.isString }?.content

    /** [serializer] that also reads and writes null. */
    @JvmStatic
    fun <T : Any> nullableOf(serializer: KSerializer<T>): KSerializer<T?> = serializer.nullable
}
