package app.picker

import app.chat.ui.AppSettingsStore

/**
 * The model picker's actions on the stored model settings (FunctionAdapter kinds 2, 3, 12, 13, 15,
 * 18, 19): a model is a provider id and a model id; choosing one makes it the selected model.
 */
class ModelPickerState(private val settings: AppSettingsStore) {
    fun toggleFavoriteModel(providerId: String, modelId: String) = settings.toggleFavoriteModel(providerId, modelId)

    fun updateModel(providerId: String, modelId: String) = settings.setModel(providerId, modelId)

    fun applyModel(providerId: String, modelId: String) = settings.setModel(providerId, modelId)
}
