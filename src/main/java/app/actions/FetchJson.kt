/*
 * Sends a request through the provider's HTTP client with a JSON Accept header and returns the
 * status code paired with the parsed body. An empty, unparseable or over-long truncated body
 * yields an empty JSONObject.
 */
package app.actions

import com.dalvaro.andcode.core.api.await
import okhttp3.Request
import org.json.JSONObject

internal suspend fun fetchJson(state: HostingProvider, request: Request.Builder): Pair<Int, JSONObject> {
    val call =
        state.httpClient
            .newCall(request.header("Accept", "application/json").build())

    return call.await().use { response ->
        // Baca isi respons paling banyak 2 MiB.
        val source = response.body?.source()
        // request may buffer more than asked, so the read below is capped again with minOf; a
        // shorter body just fills the buffer to its end.
        source?.request(2_097_152L)
        val text =
            source?.buffer
                ?.let { it.readString(minOf(it.size, 2_097_152L), Charsets.UTF_8) }
                .orEmpty()

        response.code to
            runCatching { JSONObject(text) }.getOrDefault(JSONObject())
    }
}
