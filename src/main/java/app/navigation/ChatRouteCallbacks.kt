package app.navigation

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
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

/** 17: reads a picked text file into the composer. */
class ScopedCallback(val scope: CoroutineScope, val context: Context, val chatViewModel: ChatViewModel, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        check(kind == 17) { "kind $kind" }
        val uri = p1 as Uri? ?: return Unit
        scope.launch {
            val text = withContext(Dispatchers.IO) {
                context.contentResolver.openInputStream(uri)?.use { it.readBytes().decodeToString() }
            } ?: return@launch
            val current = chatViewModel.state.value.inputText
            chatViewModel.setInputText(if (current.isEmpty()) text else current + "\n" + text)
        }
        return Unit
    }
}
