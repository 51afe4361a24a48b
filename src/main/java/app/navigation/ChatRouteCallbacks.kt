package app.navigation

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.chat2.AttachmentImporter
import kotlinx.coroutines.flow.update
import androidx.navigation.NavHostController
import app.chat.ChatUiState
import app.chat.ChatViewModel
import app.models.ModelDialogState
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The chat route's one-argument actions over several values: 13 keeps a picked session as the
 * composer's key and queues it to open, 14 opens a model's preview (closing the model dialog), 15 hands a chat
 * action to the route's handler once the chat has a backend.
 */
class CompositeCallback(val first: Any, val second: Any, val third: Any, val fourth: Any, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            13 -> {
                // A picked session ((id, title)): kept as the composer's key and queued to open.
                (third as MutableState<Any?>).value = p1
                (fourth as MutableState<Any?>).value = p1 as Pair<*, *>
            }
            14 -> {
                (third as MutableState<Any?>).value = p1
                (fourth as MutableState<Any?>).value = ModelDialogState()
            }
            15 -> {
                val chat = (fourth as MutableState<*>).value as ChatUiState
                if ((third as MutableState<*>).value != null || chat.sessionId != null) (first as (Any?) -> Any?).invoke(p1)
            }
            else -> error("kind $kind")
        }
        return Unit
    }
}

/**
 * 17: attaches a picked file (its content Uri) to the chat's next prompt: AttachmentImporter reads it
 * as the chat's backend takes it (an image with its preview); a file it drops or can't read shows on the chat.
 */
class ScopedCallback(val scope: CoroutineScope, val context: Context, val chatViewModel: ChatViewModel, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        check(kind == 17) { "kind $kind" }
        val uri = p1 as Uri? ?: return Unit
        scope.launch {
            val session = mutableStateOf(chatViewModel.backend)
            val chat = mutableStateOf(chatViewModel.state.value)
            val imported = runCatching { withContext(Dispatchers.IO) { AttachmentImporter(context, uri, session, chat).load() } }
            imported.onSuccess { result ->
                result.prepared.forEach { (attachment, preview) ->
                    if (preview != null) chatViewModel.addAttachment(attachment, preview)
                    else chatViewModel.uiState.update { it.copy(attachments = it.attachments + attachment) }
                }
                if (result.failedFiles.isNotEmpty()) chatViewModel.setStatusMessage("Not attached: " + result.failedFiles.joinToString())
            }.onFailure { chatViewModel.setStatusMessage(it.message ?: it.toString()) }
        }
        return Unit
    }
}
