/*
 * What the local-runtime screen shows: the runtime's status as its manager publishes it, what the
 * installed runtime holds (metadata.json; null when nothing is installed), the step running now and
 * the last step's failure.
 */
package runtime

import app.runtime.RuntimeStatus
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata

data class EnvironmentState(
    val status: RuntimeStatus,
    val metadata: LocalRuntimeMetadata?,
    /** The step under way ("refresh", "reinstall", "development-tools-install", "delete", "pair", "connect", "disconnect"), or null. */
    val operation: String? = null,
    val error: String? = null,
) {
    val installed: Boolean get() = metadata != null
}
