/*
 * Fills in request defaults, finds the model's metadata, and sends the prompt with effort and
 * service tier taken from the request or from the model's defaults.
 */
package app.runtime2

import app.shared.UiHelpers
import com.dalvaro.andcode.core.api.PromptRequest
import kotlinx.serialization.json.JsonObject

internal suspend fun sendPromptRequest(
    request: PromptRequest,
    registry: SessionHolder,
    sessionId: String,
) {
    val sendRequest = UiHelpers.resolveRequestWithDefaults(
        request = request,
        fallbackProviderId = "openai",
    )
    // A blank model id counts as absent, so the registry default is used.
    val modelId = sendRequest.modelId?.takeIf { it.isNotBlank() }
    val model = (modelId ?: registry.defaultModelId)?.let { registry.models[it] }
        ?: if (!registry.modelListLoaded) {
            runCatching {
                // A non-object response throws inside runCatching and counts as a failure.
                val response = registry.client.request(method = "model/list", params = null) as JsonObject
                SessionHolder.applyModelList(registry, response)
            }.onSuccess {
                registry.modelListLoaded = true
            }
            // The model list may have changed the default model, so look it up again.
            (modelId ?: registry.defaultModelId)?.let { registry.models[it] }
        } else {
            null
        }
    val variant = sendRequest.variant?.takeIf { it.isNotBlank() }
        ?: model?.codexDefaultEffort?.takeIf { it.isNotBlank() }
    // Request values win over model defaults, and the service tier ends at "default" when neither
    // is set.
    val serviceTier = sendRequest.serviceTier?.takeIf { it.isNotBlank() }
        ?: model?.codexDefaultServiceTier?.takeIf { it.isNotBlank() }
        ?: "default"
    registry.client.sendPrompt(
        sessionId = sessionId,
        text = request.text,
        modelId = sendRequest.modelId,
        effort = variant,
        serviceTier = serviceTier,
        attachments = request.attachments,
    )
}
