/*
 * Small callbacks of the runtime's JSON readers, one class for several: [kind] picks the body.
 * 11 tells ModelListFetcher's own list_models replies; 29 sets up ShellUtils' Json (lenient,
 * unknown keys ignored).
 */
package app.runtime2

import kotlinx.serialization.json.JsonBuilder

class LambdaDispatch(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? = when (kind) {
        // The guard phase of ModelListFetcher: a reply to one of its list_models requests (list-1 ... list-6).
        11 -> (input as String?)?.startsWith("list-") == true
        29 -> {
            val builder = input as JsonBuilder
            builder.ignoreUnknownKeys = true
            builder.isLenient = true
            Unit
        }
        else -> error("LambdaDispatch: unknown kind $kind")
    }
}
