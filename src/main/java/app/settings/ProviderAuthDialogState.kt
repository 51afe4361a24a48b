/*
 * Immutable state of the provider auth dialog, with derived views of the chosen method, the
 * prompts that currently apply, and whether required inputs are filled.
 */
package app.settings

import com.dalvaro.andcode.core.api.ProviderAuthAuthorization
import com.dalvaro.andcode.core.api.ProviderAuthMethod
import com.dalvaro.andcode.core.api.ProviderAuthPrompt

data class ProviderAuthDialogState(
    val providerId: String,
    val providerName: String,
    val methods: List<ProviderAuthMethod>,
    val methodIndex: Int? = null,
    val inputs: Map<String, String> = emptyMap(),
    val apiKey: String = "",
    val authorization: ProviderAuthAuthorization? = null,
    val isSubmitting: Boolean = false,
    val failed: Boolean = false,
    val error: String? = null,
) {
    /**
     * A null methodIndex or one outside the methods list gives null.
     */
    val selectedMethod: ProviderAuthMethod?
        get() = methodIndex?.let(methods::getOrNull)

    /**
     * With no method selected this is empty, and prompts are filtered against the current inputs.
     */
    val visiblePrompts: List<ProviderAuthPrompt>
        get() = selectedMethod?.prompts.orEmpty().filter { it.isVisible(inputs) }

    /**
     * Only text and select prompts are required; other types always pass, and no visible prompts
     * gives true. A visible text prompt whose input is blank makes this false.
     */
    val hasAllRequiredInputs: Boolean
        get() = visiblePrompts.all { prompt ->
            prompt.type != "text" && prompt.type != "select" ||
                    !inputs[prompt.key].isNullOrBlank()
        }
}
