package app.prompts

import com.dalvaro.andcode.core.api.PromptRequest

/**
 * The request with its defaults filled in: its own model and variant win, else the session's
 * [modelName] and [variant]; a request without a provider is sent to [appType].
 */
fun PromptRequest.resolveRequestWithDefaults(appType: String, modelName: String?, variant: String?): PromptRequest =
    copy(
        providerId = providerId?.takeIf { it.isNotBlank() } ?: appType,
        modelId = modelId?.takeIf { it.isNotBlank() } ?: modelName,
        variant = this.variant?.takeIf { it.isNotBlank() } ?: variant,
    )
