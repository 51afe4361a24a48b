/*
 * Chat state carrying one transcript string, printed in full by toString.
 */
package app.runtime2

internal data class VerifyingState(val transcript: String) : ChatState {
    override fun toString(): String = "Verifying(transcript=$transcript)"
}
