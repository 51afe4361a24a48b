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

    // runtime2 (process trees): the pid of a launched process and all pids below it.
    /** The process id, or null where the platform can't tell it. */
    @JvmStatic
    fun pidOf(process: Process): Long? = app.runtime.pidOf(process)

    /** Every descendant of [root], each after its own descendants (leaves first); [root] itself is not included. */
    @JvmStatic
    fun descendantPids(root: Long, childPids: (Long) -> Any?): List<Long> = buildList {
        fun visit(pid: Long) {
            @Suppress("UNCHECKED_CAST")
            (childPids(pid) as List<Long>).forEach { child ->
                visit(child)
                add(child)
            }
        }
        visit(root)
    }
}
