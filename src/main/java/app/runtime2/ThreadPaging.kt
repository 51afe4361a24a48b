/*
 * Requests archived thread pages through a caller-supplied function and carries the server's
 * cursor forward. Paging stops once a collected object's id falls in the given set. It returns the
 * collected objects whose id is not in that set, keeping the first object for each id.
 */
package app.runtime2

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put

val threadPagingJson: Json = Json { explicitNulls = false }

// Page the archived thread list until we see the target thread or run out.
suspend fun collectAllPages(
  ids: Set<String>,
  maxPages: Int,
  listThreads: suspend (paramsJson: JsonObject) -> JsonObject,
): List<JsonObject> {
  val result = mutableListOf<JsonObject>()
  // The first request carries no cursor key.
  var cursor: String? = null
  // A maxPages of zero or less sends no request and returns an empty list.
  for (page in 0 until maxPages) {
    val params = buildJsonObject {
      put("archived", true)
      cursor?.let { put("cursor", it) }
    }
    val response = listThreads(params)
    val data = response["data"] as? JsonArray
    result += data?.mapNotNull { it as? JsonObject }.orEmpty()
    val foundTarget = result.any { obj -> obj.threadIdOf()?.let { it in ids } == true }
    val nextCursor = (response["nextCursor"] as? JsonPrimitive)?.contentOrNull
    // Paging also stops when the server repeats the previous cursor, so the same page cannot be
    // requested forever.
    if (foundTarget || nextCursor.isNullOrBlank() || nextCursor == cursor) break
    cursor = nextCursor
  }
  val targetThreads = result.filterNot { obj -> obj.threadIdOf()?.let { it in ids } == true }
  return targetThreads.distinctBy { it.threadIdOf() }
}

fun buildThreadParams(threadId: String, turnId: String?): JsonObject = buildJsonObject {
  put("threadId", threadId)
  // A null turnId is written as JSON null rather than omitted.
  put("turnId", turnId)
}

fun JsonObject.threadIdOf(): String? = (get("id") as? JsonPrimitive)?.contentOrNull
