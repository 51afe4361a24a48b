/*
 * Parses a server base URL as typed in a connection profile. A missing scheme means http, and a
 * trailing slash is added so relative API paths resolve below the base path.
 */
package urls

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

fun parseBaseUrl(raw: String): Result<HttpUrl> {
    val trimmed = raw.trim()
    val withScheme = if (trimmed.contains("://")) trimmed else "http://$trimmed"
    val withSlash = if (withScheme.endsWith("/")) withScheme else "$withScheme/"
    return withSlash.toHttpUrlOrNull()?.let { Result.success(it) }
        ?: Result.failure(IllegalArgumentException("Invalid OpenCode server URL: $raw"))
}
