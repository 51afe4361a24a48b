/*
 * Routes two-argument calls from function references to one of many receivers, and the integer
 * selector fixed at construction picks which branch of invoke runs. Each branch casts the receiver
 * and both arguments to the types it expects, so a selector paired with the wrong receiver fails
 * with ClassCastException at call time. Plain branches call a receiver method and return Unit.
 * Suspend branches take a Continuation as the second argument and return whatever
 * startCoroutineUninterceptedOrReturn yields, either a result or the suspension marker. Branch 5
 * consumes server notifications into the client's shared state and event flow, and the final
 * branch applies terminal sizes under the view model's lock.
 */
package app.bridge

import androidx.lifecycle.viewModelScope
import app.codex.BackgroundLoadTask
import app.codex.BackgroundLoader
import app.codex.CodexClient
import app.codex.CodexParsing
import app.runtime2.ProcessManager as CodexSessions
import app.codex.LoginFailure
import app.codex.LoginSuccess
import app.runtime2.RangeUtils as MathUtils
import app.codex.PageLoader
import androidx.compose.ui.geometry.Rect as BoundsRect
import app.lists.ListController
import app.models.ModelPickerViewModel
import app.picker.ModelPickerState
import app.review.ReplyTask
import app.review.ReviewAction
import app.review.ReviewComment
import app.review.ReviewViewModel
import androidx.compose.ui.focus.FocusDirection as FocusDirectionArg
import app.serialization.AbsentElementMarker
import connection.ProfileConnection as SessionRepository
import app.settings.ProviderAuthViewModel2
import app.terminal.TerminalSize
import app.workspace.ActionTask
import app.workspace.ActionViewModel
import app.connection.ConnectionRepository as ConnectionManager
import app.workspace.FileBrowserViewModel
import app.workspace.ResizeTask
import app.session.ActiveChatSession as ServerProfile
import app.workspace.TerminalStatus
import app.workspace.TerminalViewModel
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeFileNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.FunctionReferenceImpl
import scheduling.ScheduleRepository

/** Bound function reference; [selector] chooses the target that [invoke] calls. */
class FunctionAdapter : FunctionReferenceImpl, Function2<Any?, Any?, Any?> {

    /**
     * Fixed per instance; the values 0 to 24 each have their own branch in invoke, and any other
     * value falls through to the terminal resize branch.
     */
    @JvmField
    val selector: Int

    /**
     * Passes all reflection metadata straight to FunctionReferenceImpl, so owner, name and
     * signature only describe the reference; the code that actually runs is chosen by selector
     * alone.
     */
    constructor(
        arity: Int,
        receiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        selector: Int,
    ) : super(arity, receiver, owner, name, signature, flags) {
        this.selector = selector
    }

    /**
     * Shortcut for references owned by ModelPickerViewModel with arity 2 and flags 0. Selector 13
     * is described as toggleFavoriteModel and every other selector as selectModel, each with a
     * descriptor that takes two strings and returns void.
     */
    constructor(selector: Int, receiver: Any?) : super(
        2,
        receiver,
        ModelPickerViewModel::class.java,
        if (selector == 13) "toggleFavoriteModel" else "selectModel",
        if (selector == 13) {
            "toggleFavoriteModel(Ljava/lang/String;Ljava/lang/String;)V"
        } else {
            "selectModel(Ljava/lang/String;Ljava/lang/String;)V"
        },
        0,
    ) {
        this.selector = selector
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (selector) {
            0 -> {
                // Branch 0 returns whatever requestFocusFromOwner returns, and both of its
                // arguments may be null. Most other branches cast to non-null types and throw on
                // null.
                val direction = p1 as FocusDirectionArg?
                val rect = p2 as BoundsRect?
                (receiver as ComposeHostView).requestFocusFromOwner(direction, rect)
            }
            1 -> {
                // Branch 1 forwards a key and a list whose element type is not checked here.
                val key = p1 as String
                val items = p2 as List<*>
                (receiver as ListController).setItems(key, items)
                Unit
            }
            2 -> {
                // Branches 2 and 3 call the picker state directly, while branches 12, 13, 15, 18
                // and 19 reach applyModel, toggleFavoriteModel and updateModel through
                // ModelPickerViewModel.modelState.
                val first = p1 as String
                val second = p2 as String
                (receiver as ModelPickerState).toggleFavoriteModel(first, second)
                Unit
            }
            3 -> {
                val first = p1 as String
                val second = p2 as String
                (receiver as ModelPickerState).updateModel(first, second)
                Unit
            }
            4 -> {
                // Branch 4 takes the element index as any Number and narrows it with toInt. An
                // element counts as an unmarked null only when it is required and its own
                // descriptor is nullable, for example a String? property with no default; an
                // element with a default gives false. The flag is stored on the marker and also
                // returned as a Boolean.
                val descriptor = p1 as SerialDescriptor
                val index = (p2 as Number).toInt()
                val marker = receiver as AbsentElementMarker
                val unmarkedNull = !descriptor.isElementOptional(index) &&
                    descriptor.getElementDescriptor(index).isNullable
                marker.unmarkedNull = unmarkedNull
                unmarkedNull
            }
            5 -> {
                // Server notification: p1 is the method name, p2 its params.
                val method = p1 as String
                // Params that are missing or not a JSON object skip every case below, so the
                // notification has no effect and Unit is returned.
                val params = p2 as JsonElement?
                val client = receiver as CodexClient
                val payload = params as? JsonObject
                if (payload != null) {
                    when (method) {
                        "account/rateLimits/updated" -> {
                            // A null parse result leaves the previous rate limits in place.
                            val limits = CodexParsing.parseRateLimits(payload)
                            if (limits != null) {
                                client.rateLimits.value = limits
                            }
                        }
                        "account/login/completed" -> {
                            val tracker = client.loginTracker
                            // The id comes from the payload when it holds a primitive, otherwise
                            // from the tracker's pending login. With neither, no result is
                            // recorded, but the state is still refreshed.
                            val loginId = (payload["loginId"] as? JsonPrimitive)?.contentOrNull
                                ?: tracker.pendingLoginId
                            if (loginId != null) {
                                // Success needs a primitive that reads as true; a missing or
                                // non-boolean value counts as failure.
                                val success = (payload["success"] as? JsonPrimitive)?.booleanOrNull == true
                                val error = (payload["error"] as? JsonPrimitive)?.contentOrNull
                                val result = if (success) {
                                    LoginSuccess
                                } else {
                                    // A blank or missing error message becomes LoginFailure(null),
                                    // so a failure carries either real text or null.
                                    LoginFailure(if (error != null && !error.isBlank()) error else null)
                                }
                                tracker.results.put(loginId, result)
                            }
                            client.refreshState()
                        }
                        "serverRequest/resolved" -> {
                            // Both threadId and requestId are required; if either is missing,
                            // pending approvals and questions stay untouched.
                            val threadId = (payload["threadId"] as? JsonPrimitive)?.contentOrNull
                            if (threadId != null) {
                                val requestId = payload["requestId"]
                                if (requestId != null) {
                                    // A primitive id uses its content and any other element uses
                                    // its string form. A requestId of 7 therefore yields
                                    // codex-approval-7 here and codex-question-7 below.
                                    val approvalId = "codex-approval-" +
                                        ((requestId as? JsonPrimitive)?.contentOrNull ?: requestId)
                                    val removedApproval = client.pendingApprovals.remove(approvalId)
                                    val events = client.events
                                    if (removedApproval != null) {
                                        // A reply event is emitted only when the id was actually
                                        // pending, so resolving the same request again emits
                                        // nothing.
                                        events.tryEmit(OpenCodeEvent.PermissionReplied(threadId, approvalId))
                                    }
                                    val questionId = "codex-question-" +
                                        ((requestId as? JsonPrimitive)?.contentOrNull ?: requestId)
                                    // Questions are checked independently of approvals, so one
                                    // request id removes an entry from both maps when both exist.
                                    if (client.pendingQuestions.remove(questionId) != null) {
                                        events.tryEmit(OpenCodeEvent.QuestionReplied(threadId, questionId))
                                    }
                                }
                            }
                        }
                        else -> {
                            // Every other method is passed to the event mapper only for payloads
                            // that carry a threadId.
                            val threadId = (payload["threadId"] as? JsonPrimitive)?.contentOrNull
                            if (threadId != null) {
                                val mapper = client.eventMapper
                                val mapped = mapper.map(threadId, payload, method)
                                val events = mapped.events
                                // On idle, the thread's active turn is removed and finished and
                                // the state is refreshed, all before any message is cached or any
                                // event is emitted.
                                if (events.any { it is OpenCodeEvent.SessionIdle }) {
                                    val turnId = client.activeTurns.remove(threadId)
                                    if (turnId != null) {
                                        mapper.finishTurn(turnId)
                                    }
                                    client.refreshState()
                                }
                                val cache = client.messageCache
                                // Messages are cached in the order the mapper produced them, and
                                // all of them before the first event goes out.
                                for (message in mapped.messages) {
                                    cache.put(threadId, message)
                                }
                                val eventFlow = client.events
                                for (event in events) {
                                    eventFlow.tryEmit(event)
                                }
                                // The cache is flushed only after every event of an idle
                                // notification has been emitted; notifications without an idle
                                // event leave it unflushed.
                                if (events.any { it is OpenCodeEvent.SessionIdle }) {
                                    cache.flush()
                                }
                            }
                        }
                    }
                }
                Unit
            }
            6 -> {
                val id = p1 as String
                val continuation = p2 as Continuation<Any?>
                val sessions = receiver as CodexSessions
                // Branches 6 to 9 wrap one session or repository call in a fresh suspend lambda
                // and start it on the caller's continuation without an interceptor. If the call
                // suspends, the suspension marker is returned and the continuation receives the
                // result later.
                suspend { sessions.fetch(id) }.startCoroutineUninterceptedOrReturn(continuation)
            }
            7 -> {
                val id = p1 as String
                val continuation = p2 as Continuation<Any?>
                val sessions = receiver as CodexSessions
                suspend { sessions.reloadSession(id) }.startCoroutineUninterceptedOrReturn(continuation)
            }
            8 -> {
                val id = p1 as String
                val continuation = p2 as Continuation<Any?>
                val repository = receiver as SessionRepository
                suspend { repository.api.archivedSessions(id) }.startCoroutineUninterceptedOrReturn(continuation)
            }
            9 -> {
                val id = p1 as String
                val continuation = p2 as Continuation<Any?>
                val repository = receiver as SessionRepository
                suspend { repository.api.projectSessions(id) }.startCoroutineUninterceptedOrReturn(continuation)
            }
            10 -> {
                val first = p1 as String
                val second = p2 as String
                (receiver as ModelPickerViewModel).selectModel(first, second)
                Unit
            }
            11 -> {
                val comment = p1 as ReviewComment
                val text = p2 as String
                val review = receiver as ReviewViewModel
                // The reply text is trimmed first, so "  ok " is sent as "ok". Text that is empty
                // after trimming, or a comment whose canReply is false, submits nothing.
                val trimmed = text.trim()
                if (trimmed.isNotEmpty() && comment.canReply) {
                    // submit gets the comment id, the REPLY action, the comment's targetId, and a
                    // ReplyTask holding the comment, the trimmed text and the view model.
                    review.submit(comment.id, ReviewAction.REPLY, comment.targetId, ReplyTask(comment, trimmed, review))
                }
                Unit
            }
            12 -> {
                val first = p1 as String
                val second = p2 as String
                val picker = receiver as ModelPickerViewModel
                picker.modelState.applyModel(first, second)
                Unit
            }
            13 -> {
                val first = p1 as String
                val second = p2 as String
                val picker = receiver as ModelPickerViewModel
                picker.modelState.toggleFavoriteModel(first, second)
                Unit
            }
            14 -> {
                val key = p1 as String
                val enabled = p2 as Boolean
                (receiver as ScheduleRepository).setEnabled(key, enabled)
                Unit
            }
            15 -> {
                val first = p1 as String
                val second = p2 as String
                val picker = receiver as ModelPickerViewModel
                picker.modelState.toggleFavoriteModel(first, second)
                Unit
            }
            16 -> {
                val index = (p1 as Number).toInt()
                val continuation = p2 as Continuation<Any?>
                val loader = receiver as BackgroundLoader
                // BackgroundLoadTask for the given index is the body of withContext on
                // Dispatchers.IO, so the load runs on the IO dispatcher while the calling
                // coroutine suspends.
                suspend {
                    withContext(Dispatchers.IO, BackgroundLoadTask(loader, index))
                }.startCoroutineUninterceptedOrReturn(continuation)
            }
            17 -> {
                val first = p1 as String
                val second = p2 as String
                (receiver as ProviderAuthViewModel2).putAuthField(first, second)
                Unit
            }
            18 -> {
                val first = p1 as String
                val second = p2 as String
                val picker = receiver as ModelPickerViewModel
                picker.modelState.toggleFavoriteModel(first, second)
                Unit
            }
            19 -> {
                val first = p1 as String
                val second = p2 as String
                val picker = receiver as ModelPickerViewModel
                picker.modelState.updateModel(first, second)
                Unit
            }
            20 -> {
                val profile = p1 as ServerProfile
                val continuation = p2 as Continuation<Any?>
                val manager = receiver as ConnectionManager
                // Branches 20 and 21 both start ConnectionManager.connect for the given profile on
                // the caller's continuation.
                suspend { manager.connect(profile) }.startCoroutineUninterceptedOrReturn(continuation)
            }
            21 -> {
                val profile = p1 as ServerProfile
                val continuation = p2 as Continuation<Any?>
                val manager = receiver as ConnectionManager
                suspend { manager.connect(profile) }.startCoroutineUninterceptedOrReturn(continuation)
            }
            22 -> {
                val index = (p1 as Number).toInt()
                val text = p2 as String
                val actions = receiver as ActionViewModel
                // Without an onAction callback nothing happens, and isSubmitting keeps its
                // previous value.
                val action = actions.onAction
                if (action != null) {
                    // isSubmitting is set before the ActionTask is launched in viewModelScope, so
                    // the UI state shows the submission before the task runs. The index and text
                    // reach the task unchanged.
                    actions.uiState.update { it.copy(isSubmitting = true) }
                    actions.viewModelScope.launch(block = ActionTask(action, index, text, actions))
                }
                Unit
            }
            23 -> {
                val index = (p1 as Number).toInt()
                val continuation = p2 as Continuation<Any?>
                val loader = receiver as PageLoader
                // Branches 23 and 24 start a page load by index, or the opening of a file node, on
                // the caller's continuation.
                suspend { loader.loadPage(index) }.startCoroutineUninterceptedOrReturn(continuation)
            }
            24 -> {
                val node = p1 as OpenCodeFileNode
                val continuation = p2 as Continuation<Any?>
                val browser = receiver as FileBrowserViewModel
                suspend { browser.resolveFile(node) }.startCoroutineUninterceptedOrReturn(continuation)
            }
            else -> {
                // The final branch serves every remaining selector; columns and rows arrive as any
                // Number and are narrowed with toInt.
                val columns = (p1 as Number).toInt()
                val rows = (p2 as Number).toInt()
                val terminal = receiver as TerminalViewModel
                // Sizes are clamped; while a session is running the resize is handed to a background job.
                if (terminal.state.value.status != TerminalStatus.IDLE) {
                    // In both paths MathUtils.clamp gets the bounds 20 to 240 for columns and 5 to
                    // 100 for rows.
                    val clampedColumns = MathUtils.clamp(columns, 20, 240)
                    val clampedRows = MathUtils.clamp(rows, 5, 100)
                    synchronized(terminal.sizeLock) {
                        // A size equal to the pending one returns from invoke while still inside
                        // the lock, so repeated calls with the same size launch no new job.
                        if (clampedColumns == terminal.pendingColumns && clampedRows == terminal.pendingRows) {
                            return Unit
                        }
                        terminal.pendingColumns = clampedColumns
                        terminal.pendingRows = clampedRows
                    }
                    // Any earlier resize job is cancelled before the new ResizeTask is launched,
                    // so resizeJob always refers to the newest job.
                    val job = terminal.resizeJob
                    job?.cancel(null)
                    terminal.resizeJob = terminal.viewModelScope.launch(block = ResizeTask(terminal))
                } else {
                    val clampedColumns = MathUtils.clamp(columns, 20, 240)
                    val clampedRows = MathUtils.clamp(rows, 5, 100)
                    // While idle, the current, pending and size fields are all set together under
                    // the lock, so any reader holding the same lock sees them agree.
                    synchronized(terminal.sizeLock) {
                        terminal.columns = clampedColumns
                        terminal.rows = clampedRows
                        terminal.pendingColumns = clampedColumns
                        terminal.pendingRows = clampedRows
                        terminal.size = TerminalSize(clampedColumns, clampedRows)
                    }
                    // applySize runs only after the lock has been released.
                    terminal.applySize()
                }
                Unit
            }
        }
    }
}
