/*
 * Sends a "thread/list" request with the given parameters to the local runtime.
 */
package app.runtime2

import kotlinx.serialization.json.JsonObject

suspend fun listThreadsJob(local: LocalRuntime, params: JsonObject) = local.request("thread/list", params)
