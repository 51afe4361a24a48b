/*
 * The chat route's model picker: what it lists (ModelPickerState), what its buttons do
 * (ModelPickerActions), and the selection callback that stores the chosen model.
 */
package app.chat

import androidx.compose.runtime.MutableState
import app.models.ModelDialogState

/**
 * [models]: the models the chat offers; [selectedModel]: the chosen one (or the provider);
 * [isLocal]: the backend runs on this device; [listedModels]/[isLoading]: the provider's fetched list.
 */
data class ModelPickerState(
    val models: List<*>,
    val selectedModel: String?,
    val isLocal: Boolean,
    val listedModels: List<*> = emptyList<Any?>(),
    val isLoading: Boolean = false,
)

class ModelPickerActions(
    val onSelect: (Any?) -> Any?,
    val onReload: () -> Any?,
    val onClose: () -> Any?,
    val onOpenSettings: () -> Any?,
    val onPendingFiles: () -> Any?,
    val onFetch: () -> Any?,
    val onSearch: (Any?) -> Any?,
)

/** Stores the picked model: 2 also closes the dialog, 3 keeps it open. */
class ModelSelectionCallback(val selection: MutableState<Any?>, val dialogState: MutableState<Any?>, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        selection.value = p1
        when (kind) {
            2 -> dialogState.value = ModelDialogState()
            3 -> Unit
            else -> error("kind $kind")
        }
        return Unit
    }
}

/** 1: shows a status line on the chat (null clears it). */
class ChatViewModelCallback(val chatViewModel: ChatViewModel, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        check(kind == 1) { "kind $kind" }
        chatViewModel.setStatusMessage(p1 as String?)
        return Unit
    }
}

/** 4: opens the image picker for an attachment. */
class LauncherCallback(val launcher: androidx.activity.result.ActivityResultLauncher<Any?>, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        check(kind == 4) { "kind $kind" }
        launcher.launch(
            androidx.activity.result.PickVisualMediaRequest(
                androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly,
            ),
        )
        return Unit
    }
}
