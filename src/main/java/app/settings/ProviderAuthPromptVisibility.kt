/*
 * A sign-in prompt with a `when` condition is shown only while the condition holds for the inputs
 * entered so far: "eq" wants the input under key to equal value, "neq" wants it to differ. A prompt
 * without a condition is always shown.
 */
package app.settings

import com.dalvaro.andcode.core.api.ProviderAuthPrompt

internal fun ProviderAuthPrompt.isVisible(inputs: Map<String, String>): Boolean {
    val condition = `when` ?: return true
    val current = inputs[condition.key]
    return when (condition.op) {
        "eq" -> current == condition.value
        "neq" -> current != condition.value
        else -> true
    }
}
