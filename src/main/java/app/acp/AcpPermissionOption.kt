/*
 * One permission choice with an id and display name; kind defaults to "allow_once".
 */
package app.acp

import kotlinx.serialization.Serializable

@Serializable
data class AcpPermissionOption(
    val optionId: String,
    val name: String,
    val kind: String = "allow_once",
)
