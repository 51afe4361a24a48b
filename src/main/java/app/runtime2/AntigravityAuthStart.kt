/*
 * Pairs a started Antigravity sign-in process with an optional URL, which defaults to null.
 */
package app.runtime2

internal data class AntigravityAuthStart(
        val process: Process,
        val url: String? = null,
    )
