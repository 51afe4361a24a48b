/*
 * Calls the GitHub user endpoint with a bearer token, decodes the account, and remembers its login
 * in shared preferences before returning it.
 */
package app.settings

import app.settings.GitHubAccount
import app.settings.ProviderHttpContext
import app.util.runIo
import okhttp3.Request

/**
 * Fetches the authenticated GitHub account and stores its login; returns null when there is
 * no token or the response is not successful.
 */
class FetchGithubLogin(private val token: String?, private val repository: ProviderHttpContext) {
    suspend operator fun invoke(): GitHubAccount? {
        // Without a token no request is built and no network call is made.
        val tok = token ?: return null
        val request = Request.Builder()
            .url(githubApiUrl() + "/user")
            .header("Authorization", "Bearer $tok")
            .header("Accept", "application/vnd.github+json")
            .build()
        // use closes the response on every path, including the early null for unsuccessful status
        // codes.
        return runIo { repository.httpClient.newCall(request).execute() }.use { response ->
            if (!response.isSuccessful) return@use null
            // A missing body becomes an empty string; exceptions from decoding are not caught here
            // and reach the caller.
            val body = response.body?.string().orEmpty()
            val account = repository.scope.decodeFromString(GitHubAccount.serializer(), body)
            // apply() writes the login asynchronously, so the account is returned without waiting
            // for the preference write.
            repository.preferenceStore.sharedPreferences.edit().putString("github_login", account.login).apply()
            account
        }
    }
}
