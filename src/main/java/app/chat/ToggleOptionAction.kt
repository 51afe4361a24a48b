/*
 * Serves as a no-argument click action that reports a setting value through its callback.
 */
package app.chat

/**
 * Kinds 3 and 4 pass the other value of a two-value setting to [callback]; every other kind passes [value] unchanged.
 */
class ToggleOptionAction(
    val kind: Int,
    val value: String,
    val callback: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // Any value other than "detailed" gives "detailed", so an unrecognised value becomes
            // "detailed" on the first toggle.
            3 -> callback(if (value == "detailed") "overview" else "detailed")
            4 -> callback(if (value == "interrupt") "queue" else "interrupt")
            else -> callback(value)
        }
    }
}
