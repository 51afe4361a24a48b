/*
 * Sends a thread/read request with the given params through LocalRuntime and returns the result
 * unchanged.
 */
package app.runtime2

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class ThreadReader(private val client: LocalRuntime) {
    public suspend fun invoke(params: JsonObject): Result<JsonElement> {
        return this.client.request("thread/read", params)
    }
}
