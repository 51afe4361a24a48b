/*
 * Implements OpenCodeApi as REST calls made through the given OkHttpClient, with each blocking
 * call wrapped in withContext(Dispatchers.IO). Each method builds a request from a path under api/
 * plus query pairs, runs it, and decodes the JSON text into V2 types. It then maps those onto the
 * shared model types after leaving the IO context. The client is the only state held, so calls are
 * independent and need no order.
 */
package com.dalvaro.andcode.core.api

import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient
import okhttp3.Response

class OpenCodeV2ApiClient(
    private val httpClient: OkHttpClient,
) : OpenCodeApi {

    override suspend fun fileContent(directory: String?, path: String): OpenCodeFileContent {
        return withContext(Dispatchers.IO) {
            // Bytes are read directly instead of through the text-based read helper, because
            // binary bodies decoded as UTF-8 would have invalid sequences replaced.
            val request = requestBuilder("api/fs/read/${encodeRelativePath(path)}", locationQuery(directory)).get().build()
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    // Any non-2xx status becomes an OpenCodeApiException carrying that code, for
                    // example 404.
                    throw OpenCodeApiException(response.code, "OpenCode request failed (HTTP ${response.code})")
                }
                // An absent body is treated as zero bytes, so a content object is still built
                // rather than failing.
                val bytes = response.body?.bytes() ?: byteArrayOf()
                // Parameters are dropped and case is normalized, for example "Text/HTML;
                // charset=utf-8" becomes "text/html".
                val mime = response.header("Content-Type")?.substringBefore(';')?.trim()?.lowercase()
                // Content that is not textual is returned base64-encoded
                if (isTextual(mime, bytes)) {
                    OpenCodeFileContent("text", String(bytes, Charsets.UTF_8), mimeType = mime)
                } else {
                    OpenCodeFileContent("binary", Base64.getEncoder().encodeToString(bytes), encoding = "base64", mimeType = mime)
                }
            }
        }
    }

    override suspend fun fileStatus(directory: String?): List<FileChange> {
        val query = locationQuery(directory)
        return withContext(Dispatchers.IO) {
            executeRead(requestBuilder("api/vcs/status", query).build()) { text ->
                json.decodeFromString<List<V2FileChange>>(text)
            }
        }.map { it.toFileChange() }
    }

    override suspend fun files(directory: String, path: String): List<OpenCodeFileNode> {
        // A blank path is sent as ".".
        val query = locationQuery(directory) + query("path" to path.ifBlank { "." })
        val entries = withContext(Dispatchers.IO) {
            executeRead(requestBuilder("api/fs/list", query).build()) { text ->
                json.decodeFromString<List<V2FsEntry>>(text)
            }
        }
        return entries.map {
            // Slashes are trimmed from both ends, so directory "/home/u/proj" with entry
            // "/src/a.kt" gives name "a.kt", path "src/a.kt" and absolute "home/u/proj/src/a.kt".
            val relative = it.path.trim('/')
            OpenCodeFileNode(
                name = relative.substringAfterLast('/'),
                path = relative,
                absolute = directory.trim('/') + "/" + relative,
                type = it.type,
            )
        }
    }

    override suspend fun findFiles(
        directory: String?,
        query: String,
        dirs: Boolean?,
        type: String?,
        limit: Int?,
    ): List<String> {
        // An explicit type wins; otherwise dirs=false yields "file", while a null or true dirs
        // leaves the type null.
        val resolvedType = type ?: if (dirs == false) "file" else null
        val params = locationQuery(directory) + query("query" to query, "type" to resolvedType, "limit" to limit?.toString())
        return withContext(Dispatchers.IO) {
            executeRead(requestBuilder("api/fs/find", params).build()) { text ->
                json.decodeFromString<List<V2FsEntry>>(text)
            }
        }.map { it.path }
    }

    override suspend fun forkSession(sessionId: String, messageId: String?): SessionInfo {
        val body = buildJsonObject {
            // A null or blank messageId leaves the body as an empty JSON object.
            messageId?.takeIf { it.isNotBlank() }?.let { put("messageID", it) }
        }
        val path = "api/session/${encodePath(sessionId)}/fork"
        return withContext(Dispatchers.IO) {
            execute(
                requestBuilder(path, emptyList())
                    .post(jsonBody(body))
                    .build()
            ) { text ->
                json.decodeFromString<V2SessionInfo>(text)
            }
        }.toSession()
    }

    override suspend fun health(): Boolean = withContext(Dispatchers.IO) {
        // Only whether the status is 2xx is reported, and the body is ignored.
        httpClient.newCall(requestBuilder("api/health", emptyList()).get().build()).execute().use(Response::isSuccessful)
    }

    override suspend fun mcpAuth(serverName: String): McpAuthUrl {
        // Both MCP OAuth methods always throw, whatever their arguments.
        throw UnsupportedOperationException("OpenCode V2 does not expose MCP OAuth over REST")
    }

    override suspend fun mcpAuthCallback(serverName: String, code: String): McpAuthResult {
        throw UnsupportedOperationException("OpenCode V2 does not expose MCP OAuth over REST")
    }
}
