/*
 * Gathers every item of a cursor-paged list endpoint into one list, reading the pages one after
 * another on Dispatchers.IO.
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

/**
 * Collects the `data` arrays of every page, following `cursor.next` until it is
 *  missing, repeats an earlier cursor, or 100 pages have been read.
 */
private suspend fun OpenCodeV2ApiClient.pagedElements(
    path: String,
    query: List<Pair<String, String>>
): List<JsonElement> = withContext(Dispatchers.IO) {
    val out = mutableListOf<JsonElement>()
    val seenCursors = HashSet<String>()
    var cursor: String? = null
    for (i in 0..99) {
        // The first page uses query as given; later pages drop any order pair and add the cursor
        // instead.
        val page = executeRead(requestBuilder(path, if (cursor == null) query else query.filterNot { it.first == "order" }.plus("cursor" to cursor)).build()) { body ->
            json.parseToJsonElement(body).jsonObject
        }
        out.addAll(page.arrOf("data").orEmpty())
        // HashSet.add returns false for a repeat, so the cursors a, b, a end the loop after the
        // third page.
        cursor = page.objOf("cursor")?.textOf("next")?.takeIf { seenCursors.add(it) }
        if (cursor == null) return@withContext out
    }
    out
}
