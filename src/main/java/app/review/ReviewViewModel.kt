package app.review

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** A review comment as the review screen lists it; [targetId] is what a reply answers. */
data class ReviewComment(val id: String, val targetId: String, val body: String, val canReply: Boolean)

enum class ReviewAction { REPLY }

/**
 * Review comments and the actions sent on them (FunctionAdapter kind 11 replies). [send] posts one
 * action's text on its target; a comment is in [submitting] while its action runs.
 */
class ReviewViewModel(private val send: suspend (ReviewAction, String, String) -> Unit) : ViewModel() {
    val submitting = MutableStateFlow<Set<String>>(emptySet())
    val errors = MutableStateFlow<Map<String, String>>(emptyMap())

    fun submit(commentId: String, action: ReviewAction, targetId: String, task: suspend CoroutineScope.() -> Unit) {
        if (commentId in submitting.value) return
        submitting.update { it + commentId }
        errors.update { it - commentId }
        viewModelScope.launch {
            runCatching { task() }.onFailure { error -> errors.update { it + (commentId to (error.message ?: action.name)) } }
            submitting.update { it - commentId }
        }
    }

    suspend fun send(action: ReviewAction, targetId: String, text: String) = send.invoke(action, targetId, text)
}

/** Sends [text] as the reply to [comment] (FunctionAdapter kind 11). */
class ReplyTask(private val comment: ReviewComment, private val text: String, private val review: ReviewViewModel) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = review.send(ReviewAction.REPLY, comment.targetId, text)
}
