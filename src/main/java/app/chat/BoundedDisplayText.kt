/*
 * Display text together with a flag telling whether it was shortened.
 */
package app.chat

data class BoundedDisplayText(
    val text: String,
    val shortened: Boolean,
)
