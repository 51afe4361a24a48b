/*
 * SerialName fixes the serialized type name apart from this package, and the defaults let missing
 * fields decode.
 */
package app.runtime2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.dalvaro.andcode.runtime.local.StartupCommandEntry")
data class StartupCommandEntry(
    val command: String = "",
    val checkCommand: String? = null,
)
