/*
 * GitHub sign-in values: the device code that GitHub's device flow hands out (the code to poll
 * with, the poll interval and the lifetime, both in seconds; the code the user enters at the
 * verification page) and the signed-in account as
 * GET https://api.github.com/user returns it. The device-flow screen's state is GitHubState.
 */
package app.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceCode(
    @SerialName("device_code") val deviceCode: String,
    val interval: Int,
    @SerialName("expires_in") val expiresIn: Int,
    @SerialName("user_code") val userCode: String = "",
    @SerialName("verification_uri") val verificationUri: String = "",
)

@Serializable
data class GitHubAccount(val login: String)

typealias GithubAuthUiState = GitHubState
