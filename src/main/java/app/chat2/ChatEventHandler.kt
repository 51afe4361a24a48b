/*
 * Routes chat screen callbacks through one class. Kind 0 reacts to stream events: on cancel or
 * error it re-initializes the view model, and on submit it replaces the UI state. Kind 1 sends
 * typed text, and any other kind launches a message action in a coroutine. Each branch casts the
 * untyped argument to the type its kind expects, so a mismatched value throws ClassCastException.
 * The branches share state kept on the view model: activeStreamId, preserveEvents, isSending and
 * messageActionInFlight.
 */
package app.chat2

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import app.chat.CancelEvent
import app.chat.ChatError
import app.chat.ChatEvent
import app.chat.ChatMessageRenderer
import app.chat.ChatViewModel
import app.chat.ErrorEvent
import app.chat.SessionStarter
import app.chat.StreamState
import app.chat.SubmitEvent
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.session.ActiveChatSession
/**
 * Chat screen callbacks selected by [kind]: 0 handles a [ChatEvent], 1 sends a text message,
 * any other value starts the action for a message id.
 */
class ChatEventHandler(
    val viewModel: ChatViewModel,
    val activeText: MutableState<String?>,
    val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                val event = value as ChatEvent
                // The pending text is cleared for every event, including a cancel or error that
                // carries no session id and so changes nothing else.
                activeText.value = null
                val viewModel = viewModel
                val uiState = viewModel.uiState
                when (event) {
                    is CancelEvent, is ErrorEvent -> {
                        // Re-initialization happens only when the event carries a session id. The
                        // session id doubles as the name when the event text is null, and the
                        // current session directory is passed through.
                        val sid = event.sessionId()
                        if (sid != null) {
                            val name = event.text()
                            viewModel.initialize(sid, name ?: sid, uiState.value.sessionDirectory, true)
                        }
                    }
                    is SubmitEvent -> {
                        val currentState = uiState.value
                        // An existing error is kept. When there is none but a session id exists, a
                        // ChatError is built from that id, the title and the directory. With
                        // neither, the error stays null.
                        var lastError = currentState.error
                        if (lastError == null) {
                            val userName = currentState.sessionId
                            if (userName != null) {
                                lastError = ChatError(userName, currentState.title, currentState.sessionDirectory)
                            }
                        }
                        // Remember the flags of the first stream only.
                        if (viewModel.activeStreamId == null) {
                            // The pair (isLoading, isRunning) must be read before the update below
                            // overwrites both fields, because isRunning is always reset to false
                            // there.
                            viewModel.preserveEvents = currentState.isLoading to currentState.isRunning
                            viewModel.isSending = false
                        }
                        // Setting the stream id after the null check means every later submit
                        // skips the capture above until activeStreamId is cleared again.
                        viewModel.activeStreamId = event.streamId
                        uiState.update { old ->
                            val title = event.text() ?: event.title ?: viewModel.defaultTitle
                            val chatItems = ChatMessageRenderer.buildChatItems(event)
                            old.copy(
                                title = title,
                                error = lastError,
                                isBusy = true,
                                items = chatItems,
                                isLoading = event.state == StreamState.STARTED,
                                isStopping = false,
                                isRunning = false,
                                isInterrupted = false,
                            )
                        }
                    }
                }
            }
            1 -> {
                val text = value as String
                val viewModel = viewModel
                // The input is reset before sending, so the field is cleared even though
                // sendMessage runs afterwards.
                resetChatInput(viewModel, activeText)
                viewModel.sendMessage(text, false, null, null, false)
            }
            else -> {
                val messageId = value as String
                val viewModel = viewModel
                resetChatInput(viewModel, activeText)
                val repository = viewModel.repository
                if (repository != null) {
                    val uiState = viewModel.uiState
                    val sessionId = uiState.value.sessionId
                    // The action starts only when there is a repository and a session id, the
                    // screen is neither loading nor busy, and no other message action is in
                    // flight. Otherwise the call does nothing beyond resetting the input.
                    if (sessionId != null && !uiState.value.isLoading && !uiState.value.isBusy &&
                        !viewModel.messageActionInFlight
                    ) {
                        val activeSession = repository as? ActiveChatSession
                        // This is false when the repository is not an ActiveChatSession or when
                        // its capabilities are null.
                        val supportsResume = activeSession?.capabilities()?.supportsResume == true
                        val items = uiState.value.items
                        val timestamp = uiState.value.timestamp
                        val title = uiState.value.title
                        // The session directory is preferred, and the working directory is used
                        // when the session has none.
                        val directory = uiState.value.sessionDirectory ?: uiState.value.workingDirectory
                        // The flag is raised before launch, so a second call arriving before the
                        // coroutine runs is rejected by the guard above.
                        viewModel.messageActionInFlight = true
                        viewModel.viewModelScope.launch(
                            block = SessionStarter(
                                supportsResume,
                                items,
                                messageId,
                                title,
                                viewModel,
                                repository,
                                sessionId,
                                timestamp,
                                directory,
                                null,
                            ),
                        )
                    }
                }
            }
        }
        return Unit
    }
}
