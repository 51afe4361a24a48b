/*
 * The voice settings' model pick (kind 2): a provider's model becomes the assistant's provider and model.
 */
package wakeword

import app.settings.ProviderAuthViewModel2

class WakeWordCallbacks(private val kind: Int, private val viewModel: ProviderAuthViewModel2) : (String, String) -> Unit {
    override fun invoke(providerId: String, modelId: String) {
        if (kind == 2) {
            viewModel.setAssistantProvider(providerId)
            viewModel.setAssistantModel(modelId)
        }
    }
}
