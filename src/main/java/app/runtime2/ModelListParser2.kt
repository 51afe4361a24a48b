/*
 * Turns a model-list response into a sorted, de-duplicated list of model ids. readBodyLimited
 * returns the response body as a UTF-8 string and enforces a byte cap both before and during
 * reading. That string is the form parseModelIds takes as input.
 */
package app.runtime2

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import okhttp3.Response
import okio.Buffer

object ModelListParser2 {
    fun parseModelIds(body: String, json: Json): List<String> {
        val elem =
            try { json.parseToJsonElement(body) } catch (e: Throwable) {
                throw IllegalStateException("Response is not JSON", e)
            }
        // Accepts a bare array, or else an object's "data" array, falling back to its "models"
        // array. An object with neither yields an empty list, not an error.
        val arr =
            when (elem) {
                is JsonArray -> elem
                is JsonObject -> {
                    (elem["data"] as? JsonArray)
                        ?: (elem["models"] as? JsonArray)
                        ?: JsonArray(emptyList())
                }
                else -> throw IllegalStateException("Expected a model list object or array")
            }
        // Items may be plain strings, or objects with "id" (preferred) or "name". JSON null,
        // nested arrays and other shapes are dropped.
        val ids =
            arr.mapNotNull { item ->
                when (item) {
                    is JsonPrimitive -> item.contentOrNull
                    is JsonObject ->
                        (item["id"] as? JsonPrimitive)?.contentOrNull
                            ?: (item["name"] as? JsonPrimitive)?.contentOrNull
                    else -> null
                }
            }
        // For example, [" b", "a", "b", "  "] becomes ["a", "b"].
        return ids
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
            .sorted()
    }

    fun readBodyLimited(response: Response, maxBytes: Long): String {
        require(maxBytes > 0L) { "maxBytes must be positive" }
        // A missing body gives an empty string, which parseModelIds rejects as not JSON.
        val body = response.body ?: return ""
        val declaredLength = body.contentLength()
        // A content length of -1 means the length is unknown, so only the streaming check below
        // applies.
        if (declaredLength != -1L && declaredLength > maxBytes) {
            throw IllegalStateException("Model list response exceeds $maxBytes bytes")
        }
        val source = body.source()
        val buffer = Buffer()
        try {
            var totalBytes = 0L
            while (true) {
                // Requests at most one byte beyond the remaining allowance. With maxBytes 10, once
                // 10 bytes are in, it asks for 1 more, and if that byte arrives the total of 11
                // throws. The minOf keeps the +1 from overflowing when maxBytes is Long.MAX_VALUE.
                val read = source.read(buffer, minOf(maxBytes - totalBytes, Long.MAX_VALUE - 1L) + 1L)
                if (read == -1L) return buffer.readUtf8()
                totalBytes += read
                if (totalBytes > maxBytes) {
                    throw IllegalStateException("Model list response exceeds $maxBytes bytes")
                }
            }
        } finally {
            // Runs on both the return and the throw path, so buffered bytes are released either
            // way.
            buffer.close()
        }
    }
}
