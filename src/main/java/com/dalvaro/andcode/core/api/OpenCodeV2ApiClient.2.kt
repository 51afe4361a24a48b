/*
 * Reads and posts JSON against a versioned HTTP API: each call runs on the IO dispatcher, builds a
 * request from a path and a filtered query list, runs it through executeRead and decodes the body
 * with the shared Json instance. Listing endpoints are walked through pagedElements, which follows
 * each page's next cursor, and pagedList decodes the gathered elements into typed lists. Failed
 * responses become OpenCodeApiException, with a flag marking integration and credential paths
 * passed to the error formatter. Forms fetched for a directory are recorded in the form registry
 * before they are returned.
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class OpenCodeV2ApiClient(
    val json: Json,
    private val formRegistry: OpenCodeV2FormRegistry,
) : OpenCodeApi {
    /**
     * Fetches newest first in pages of 200, then asReversed turns the combined list into a
     * reversed view, so callers get oldest first.
     */
    private suspend fun messagePages(sessionId: String): List<JsonElement> =
        pagedElements("api/session/${encodePath(sessionId)}/message", query("order" to "desc", "limit" to "200")).asReversed()

    private suspend fun rawSession(sessionId: String): JsonObject {
        val path = "api/session/${encodePath(sessionId)}"
        return withContext(Dispatchers.IO) {
            executeRead(buildRequest(path, emptyList())) { body ->
                json.decodeFromString<JsonObject>(body)
            }
        }
    }

    /**
     * Each decoded form goes to formRegistry.remember before the list is returned, so the registry
     * holds every form a caller sees.
     */
    private suspend fun pendingForms(directory: String): List<V2Form> {
        val forms = withContext(Dispatchers.IO) {
            executeRead(buildRequest("api/form", locationQuery(directory))) { body ->
                json.decodeFromString<List<V2Form>>(body)
            }
        }
        forms.forEach(formRegistry::remember)
        return forms
    }

    private suspend fun integrations(): List<V2Integration> =
        withContext(Dispatchers.IO) {
            executeRead(buildRequest("api/integration", emptyList())) { body ->
                json.decodeFromString<List<V2Integration>>(body)
            }
        }

    // Drops every pair whose value is null or blank.
    private fun query(vararg values: Pair<String, String?>): List<Pair<String, String?>> =
        values.mapNotNull { (name, value) -> value?.takeIf { it.isNotBlank() }?.let { name to it } }

    /**
     * A blank directory is dropped by query, so the request then has no location filter.
     */
    private fun locationQuery(directory: String): List<Pair<String, String?>> =
        query("location[directory]" to directory)

    /**
     * The first pass has a null cursor, which query drops, so no cursor parameter is sent; each
     * later pass sends the previous page's next value, and the loop stops once that is null.
     */
    private suspend fun pagedElements(
        urlPath: String,
        query: List<Pair<String, String?>> = emptyList(),
    ): List<JsonElement> = withContext(Dispatchers.IO) {
        val result = mutableListOf<JsonElement>()
        var cursor: String? = null
        do {
            // For example, a base query of order=desc with cursor c1 sends both pairs, while the
            // first pass sends only order=desc.
            val page = executeRead(buildRequest(urlPath, query + query("cursor" to cursor))) { body ->
                json.decodeFromString(OpenCodeSchema.V2PagedList.serializer(), body)
            }
            result += page.items
            cursor = page.cursor.next
        } while (cursor != null)
        result
    }

    private suspend inline fun <reified T> pagedList(
        urlPath: String,
        query: List<Pair<String, String?>> = emptyList(),
    ): List<T> = pagedElements(urlPath, query).map { json.decodeFromJsonElement<T>(it) }

    private suspend inline fun <reified T> postData(
        urlPath: String,
        body: JsonObject,
        query: List<Pair<String, String?>> = emptyList(),
    ): T = withContext(Dispatchers.IO) {
        // The request from buildRequest is rebuilt with POST and the JSON body, keeping its URL
        // and query.
        val request = buildRequest(urlPath, query).newBuilder().post(jsonBody(body)).build()
        executeRead(request) { raw -> json.decodeFromString<T>(raw) }
    }

    private inline fun <T> parseResponse(
        request: Request,
        response: Response,
        parse: (String) -> T,
    ): T {
        // The body is read before the status check so the error text can include it; a missing
        // body becomes an empty string, and parse runs only for 2xx codes.
        val raw = response.body?.string().orEmpty()
        if (!response.isSuccessful) {
            throw OpenCodeApiException(
                response.code,
                formatHttpError(response.code, raw, request.isSensitive()),
            )
        }
        return parse(raw)
    }

    private fun Request.isSensitive(): Boolean {
        val path = url.encodedPath
        // Matching uses the encoded path, so the prefixes carry a leading slash.
        return path.startsWith("/api/integration") || path.startsWith("/api/credential")
    }

    /**
     * With no type or octet-stream, the bytes count as text only when none is zero, so an empty
     * array counts as text. Otherwise the type string is compared as given, so parameters such as
     * a charset must be stripped for set lookups to match.
     */
    private fun isTextual(contentType: String?, bytes: ByteArray): Boolean {
        if (contentType == null || contentType == "application/octet-stream") return bytes.none { it == 0.toByte() }
        return contentType.startsWith("text/") ||
            contentType in TEXT_MIME_TYPES ||
            contentType.endsWith("+json") ||
            contentType.endsWith("+xml")
    }

    /**
     * toString on a JsonElement yields compact JSON text.
     */
    private fun jsonBody(element: JsonElement): RequestBody =
        element.toString().toRequestBody(JSON_MEDIA_TYPE)

    internal companion object {
        val JSON_MEDIA_TYPE = "application/json".toMediaType()

        val TEXT_MIME_TYPES = setOf(
            "application/javascript",
            "application/ecmascript",
            "application/json",
            "application/xml",
            "application/x-sh",
            "application/x-httpd-php",
            "application/x-yaml",
            "application/toml",
            "application/sql",
        )
    }
}
