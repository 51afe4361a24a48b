package app.models

import androidx.lifecycle.ViewModel
import app.picker.ModelPickerState

/** View model of the model picker (FunctionAdapter kinds 10, 12, 13, 15, 18, 19). */
class ModelPickerViewModel(val modelState: ModelPickerState) : ViewModel() {
    fun selectModel(providerId: String, modelId: String) = modelState.applyModel(providerId, modelId)
}
