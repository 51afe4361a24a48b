/*
 * Creates a new session or forks the parent session, then selects the result in ChatViewModel only
 * if the chat generation still matches the one captured at construction. The title and the text
 * from firstHiddenMessageText are worked out lazily and are only needed on the non-fork path.
 * Errors other than cancellation go to store.reportError. The finally block clears store.paused on
 * every exit.
 */
package app.chat

import app.messages.firstHiddenMessageText
import app.session.SessionRepository
import java.util.concurrent.CancellationException

internal class SessionStarter(
    private val fork: Boolean,
    private val messages: List<MessageItem>,
    private val messageId: String,
    private val title: String,
    private val store: ChatViewModel,
    private val repository: SessionRepository,
    private val parentSessionId: String,
    private val generation: Long,
    private val directory: String,
) {
    suspend fun start() {
        try {
            // Lazy, so the title and hidden-text lookup run only when the non-fork branch reads
            // result.
            val result by lazy {
                val targetMessageId = messageId.takeUnless { it.isBlank() }
                // Blank titles become null. Otherwise " (Fork)" is appended once: "Plan" becomes
                // "Plan (Fork)", while "Plan (Fork)" stays as is. This holds for new sessions too.
                val suggestedTitle = title.trim().let { rawTitle ->
                    rawTitle.takeIf { it.isNotEmpty() }
                        ?.let {
                            if (rawTitle.endsWith(" (Fork)")) {
                                rawTitle
                            } else {
                                "$rawTitle (Fork)"
                            }
                        }
                }
                suggestedTitle to (firstHiddenMessageText(targetMessageId, messages))
            }

            val createResult = if (!fork) {
                val suggestedTitle = result.first
                runCatching {
                    repository.createSession(
                        title = suggestedTitle,
                        directory = directory,
                    )
                }
            } else {
                val targetMessageId = messageId.takeUnless { it.isBlank() }

                // Boundary is the id of the message after the target; an unknown target id is passed as is.
                val forkBoundaryMessageId =
                    if (targetMessageId == null) null else {
                        val idx = messages.indexOfFirst { it.id == targetMessageId }
                        // With messages a, b, c: target b gives c, and target c, the last message,
                        // gives null.
                        if (idx < 0) targetMessageId else messages.getOrNull(idx + 1)?.id
                    }

                runCatching {
                    repository.forkSession(
                        parent = parentSessionId,
                        messageId = forkBoundaryMessageId,
                    )
                }
            }

            // runCatching also catches cancellation, so onFailure rethrows CancellationException
            // to keep coroutine cancellation going instead of reporting it.
            createResult
                .fold(
                    onSuccess = { session ->
                        store.onSessionCreated()
                        if (store.uiState.value.chatGeneration == generation) {
                            if (!fork) {
                                // A null or blank hidden text is passed as a null initial draft.
                                store.selectSession(
                                    id = session.id,
                                    title = session.title ?: "",
                                    selectedDirectory = session.directory,
                                    initialDraftText = result.second.takeUnless { it.isNullOrBlank() },
                                )
                            } else {
                                store.selectSession(
                                    id = session.id,
                                    title = session.title ?: "",
                                    selectedDirectory = session.directory,
                                )
                            }
                        }
                    },
                    onFailure = { error ->
                        if (error is CancellationException) throw error
                        store.reportError(error)
                    },
                )
        } finally {
            // Runs on success, failure and cancellation alike, so paused never stays set.
            store.paused = false
        }
    }
}
