/*
 * Adapts one MutableState into a Function1 for callbacks, where kind picks how the input is cast,
 * transformed and written. Most kinds store the input as it is; others merge text, toggle set
 * membership or turn a failure into a true flag.
 */
package app.actions

import android.webkit.WebView
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

import app.agent.Agent
/**
 * Kinds without their own branch fall through to else, which requires a String input.
 */
class StateSetter(val state: MutableState<Any?>, val kind: Int, ) : Function1<Any?, Any?> {
    override fun invoke(input: Any?): Any? {
        val unit = Unit
        return when (kind) {
            0 -> {
                input as String
                state.value = input
                unit
            }

            1 -> {
                state.value = (input as String)
                unit
            }

            2 -> {
                state.value = (input as WebView)
                unit
            }

            3 -> {
                // The error's content is not kept; any Throwable just sets the flag to true.
                input as Throwable
                state.value = true
                unit
            }

            4 -> run {
                var prompt = input as String
                val current = (state.value as TextFieldValue).text
                if (!current.isBlank()) {
                    // Existing text is trimmed and joined to the new prompt by a blank line; for
                    // example, current "  hi " and input "go" give "hi\n\ngo".
                    prompt = current.trim() + "\n\n" + prompt
                }
                val length = prompt.length
                // The new length, 6 in that example, is passed as both arguments to TextRange.
                state.value = TextFieldValue(prompt, TextRange(length, length))
                unit
            }

            5 -> run {
                val layout = input as TextLayoutResult
                if (layout.hasVisualOverflow) {
                    // This branch only ever sets true and never resets it to false.
                    state.value = true
                }
                unit
            }

            6 -> run {
                state.value = input as WebView
                unit
            }

            7 -> {
                input as WebView
                // Clears the state only if it holds this exact instance, so a different view
                // stored there is kept.
                if (state.value as WebView? === input) {
                    state.value = null
                }
                unit
            }

            8 -> {
                input as Throwable
                state.value = true
                unit
            }

            10 -> {
                state.value = input as String
                unit
            }

            13 -> {
                val agent = input as Agent
                // Adds the agent if it is absent and removes it if present, storing a new set each
                // time.
                state.value = if ((state.value as Set<Agent>).contains(agent)) {
                    (state.value as Set<Agent>) - agent
                } else {
                    (state.value as Set<Agent>) + agent
                }
                unit
            }

            14 -> run {
                state.value = input as Boolean
                unit
            }

            15, 16 -> run {
                state.value = input as String
                unit
            }

            17 -> {
                state.value = (input as Boolean)
                unit
            }

            24 -> {
                state.value = TextFieldValue(input as String)
                unit
            }

            25 -> {
                state.value = (input as Boolean)
                unit
            }

            27 -> {
                state.value = (input as Float)
                unit
            }

            else -> {
                (input as String).let {
                    state.value = it
                    unit
                }
            }
        }
    }
}
