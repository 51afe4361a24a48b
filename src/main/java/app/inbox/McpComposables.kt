package app.inbox

import app.runtime2.opencodeErrorMessage

/** Helpers of the agent and MCP settings screens; [buildErrorMessage] is the app's [opencodeErrorMessage]. */
object McpComposables {
    @JvmStatic
    fun buildErrorMessage(fallback: String, error: Throwable): String = opencodeErrorMessage(fallback, error)
}

/** [opencodeErrorMessage] under the name the agent removal jobs call it by. */
fun buildErrorMessage(fallback: String, error: Throwable): String = opencodeErrorMessage(fallback, error)
