/*
 * Writes each incoming callback value into one shared MutableState, and the integer kind picks the
 * write rule. Kinds 1–4 and 8–11 replace a single field of the FingerprintStep already held in the
 * state through copy. Kinds 7 and 16 build a fresh FingerprintStep from a parsed link. Kinds 17
 * and 21 toggle membership in a string set. Each case casts both the value and the current state
 * to the types it expects, so the kind must match what the caller stores and passes, or a
 * ClassCastException is thrown. Any kind outside 0–21 stores the value as a String.
 */
package app.workspace

import androidx.compose.runtime.MutableState
import links.LinkEvent
import runtime.parseAppLink
import tabs.Tab

/**
 * Writes a callback value into [state]; [kind] selects how the value is applied.
 */
class StateUpdater(
    val state: MutableState<Any?>,
    val kind: Int,
) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                state.value = value as String
            }
            1 -> {
                // The step is read first and copied so the other fields keep their values. Editing
                // the title also sets showErrors back to false.
                val s = state.value as FingerprintStep; state.value = s.copy(title = value as String, showErrors = false)
            }
            2 -> {
                val s = state.value as FingerprintStep; state.value = s.copy(subtitle = value as String, showErrors = false)
            }
            3 -> {
                // Unlike kind 10, this case leaves showErrors as it was.
                val s = state.value as FingerprintStep; state.value = s.copy(kind = value as String)
            }
            4 -> {
                val s = state.value as FingerprintStep; state.value = s.copy(detail = value as String, showErrors = false)
            }
            // Keeps only the digits, capped at five or six characters.
            5 -> state.value = (value as String).filter { c -> c.isDigit() }.take(5)
            // For example, "12-34-56-78" gives "12345" under kind 5 and "123456" under kind 6.
            // Non-digit input gives an empty string.
            6 -> state.value = (value as String).filter { c -> c.isDigit() }.take(6)
            // If the event has no link, or parseAppLink yields null, the state is left untouched.
            // Otherwise the whole step is replaced. Missing parts become empty strings, and a null
            // or blank kind becomes "opencode".
            7 ->
                (value as LinkEvent).link?.parseAppLink()?.let { p ->
                    state.value =
                        FingerprintStep(
                            title = p.name ?: "",
                            subtitle = p.url ?: "",
                            kind = p.kind?.takeIf { k -> k.isNotBlank() } ?: "opencode",
                            detail = p.username ?: "",
                            flag = p.insecure,
                        )
                }
            8 -> {
                // Kinds 8–11 mirror kinds 1–4, and each of them clears showErrors, including the
                // kind edit in kind 10.
                val s = state.value as FingerprintStep; state.value = s.copy(title = value as String, showErrors = false)
            }
            9 -> {
                val s = state.value as FingerprintStep; state.value = s.copy(subtitle = value as String, showErrors = false)
            }
            10 -> {
                val s = state.value as FingerprintStep; state.value = s.copy(kind = value as String, showErrors = false)
            }
            11 -> {
                val s = state.value as FingerprintStep; state.value = s.copy(detail = value as String, showErrors = false)
            }
            12 -> state.value = value as Boolean
            13 -> state.value = value as String
            14 -> state.value = value as String
            15 -> state.value = value as String
            // Kind 16 is the same link import as kind 7.
            16 ->
                (value as LinkEvent).link?.parseAppLink()?.let { p ->
                    state.value =
                        FingerprintStep(
                            title = p.name ?: "",
                            subtitle = p.url ?: "",
                            kind = p.kind?.takeIf { k -> k.isNotBlank() } ?: "opencode",
                            detail = p.username ?: "",
                            flag = p.insecure,
                        )
                }
            // Toggles the section in the collapsed set.
            17 -> {
                val section = value as String
                val collapsed = state.value as Set<String>
                // A new set is assigned rather than mutated, so the state receives a new value.
                // With {"a"}, the value "a" gives {} and "b" gives {"a", "b"}.
                state.value = if (section in collapsed) collapsed - section else collapsed + section
            }
            18 -> state.value = value as Tab
            19 -> state.value = value as String
            20 -> state.value = value as String
            // Toggles the id in the selected set.
            21 -> {
                val id = value as String
                // The state is read only within this call, so the contains check and the set that
                // is built see the same set.
                state.value =
                    if ((state.value as Set<String>).contains(id)) {
                        (state.value as Set<String>) - id
                    } else {
                        (state.value as Set<String>) + id
                    }
            }
            else -> state.value = value as String
        }
    }
}
