/*
 * Reads a pull request's state from the GitHub REST API (GET repos/{owner}/{repo}/pulls/{number}),
 * with the stored token when there is one.
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Each call reads the token supplier anew, and baseUrl needs its trailing slash because the path
 * is appended straight after it.
 */
class GitHubApiClient(
    private val token: () -> Any?,
    private val httpClient: OkHttpClient,
    private val baseUrl: String = "https://api.github.com/",
) {
    /** The pull request's state and title, or null when GitHub does not answer with one. */
    suspend fun getPullRequest(ref: PullRequestRef): PullRequestStatus? = withContext(Dispatchers.IO) {
        // An Authorization header is sent only when the supplier returns a non-blank String; any
        // other value sends the request without one.
        val request = Request.Builder()
            .url("${baseUrl}repos/${ref.owner}/${ref.repo}/pulls/${ref.number}")
            .header("Accept", "application/vnd.github+json")
            .apply { (token() as? String)?.takeIf { it.isNotBlank() }?.let { header("Authorization", "Bearer $it") } }
            .build()
        // execute blocks the thread, hence the IO dispatcher; use closes the response on every
        // exit, including the early null returns.
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return@withContext null
            val body = Json.parseToJsonElement(response.body?.string().orEmpty()) as? JsonObject ?: return@withContext null
            fun flag(name: String) = (body[name] as? JsonPrimitive)?.booleanOrNull == true
            // Merged comes before closed because GitHub also reports a merged pull request with
            // state "closed"; draft comes after, so a closed draft reads CLOSED.
            val state = when {
                // A string merged_at counts as merged even without a merged flag, while a JSON
                // null there is not a string and does not.
                flag("merged") || body["merged_at"].let { it is JsonPrimitive && it.isString } -> PullRequestState.MERGED
                (body["state"] as? JsonPrimitive)?.content == "closed" -> PullRequestState.CLOSED
                // flag is true only for a JSON boolean true, so an absent or string "draft" falls
                // through to OPEN.
                flag("draft") -> PullRequestState.DRAFT
                else -> PullRequestState.OPEN
            }
            PullRequestStatus(ref, state, (body["title"] as? JsonPrimitive)?.content)
        }
    }
}
