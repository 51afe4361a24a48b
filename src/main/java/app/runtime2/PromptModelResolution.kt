/*
 * Which model and variant a prompt asks a local provider for. The request's model counts only when
 * it names no provider, this provider, or one of [allowedProviders]; its variant replaces the
 * current one when it gives one.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.PromptRequest

fun resolvePromptModel(
    request: PromptRequest,
    providerId: String,
    currentModel: String?,
    currentVariant: String?,
    allowedProviders: Set<String>,
): PromptModelSelection {
    val provider = request.providerId
    val accepted = provider == null || provider == providerId || provider in allowedProviders
    val model = request.modelId?.takeIf { accepted && it.isNotBlank() }
    return PromptModelSelection(model ?: currentModel, request.variant ?: currentVariant)
}
