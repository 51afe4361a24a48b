/*
 * Runs one of several callback bodies, chosen by the branch number fixed at construction; receiver
 * and payload carry each body's captured state, and every body returns Unit. The largest body
 * handles incoming JSON-RPC server requests. It builds a request id from the rpc id, stores a
 * pending entry in the process manager's approval or question map, and then emits the matching
 * event. A request that is unrecognized, or recognized but missing fields, instead gets a reply
 * launched on the manager's scope. The other bodies clamp a zoom scale, forward a value with a
 * context, and pass a label through, signalling a monitor only when the label differs from the
 * last one seen.
 */
package app.dispatch3

import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.PermissionRequest
import com.dalvaro.andcode.core.api.QuestionOption
import com.dalvaro.andcode.core.api.QuestionPrompt
import com.dalvaro.andcode.core.api.QuestionRequest
import app.drag.JsonLookup
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.internal.callUndeliveredElement
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import app.runtime2.ApprovalKind
import app.runtime2.JsonRpcClient
import app.runtime2.ParsedCodexQuestion
import app.runtime2.PendingApproval
import app.runtime2.PendingQuestion2
import app.runtime2.ProcessManager
import app.runtime2.RangeUtils
import app.runtime2.RequestRunner
import app.runtime2.SpeedMonitor
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/**
 * Several small three-argument callbacks merged into one class; [branch] selects which body runs.
 */
class RequestDispatcher(
    val receiver: Any?,
    val branch: Int,
    val payload: Any?,
) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * The meaning of p1, p2 and p3 depends on the branch, and each branch casts them itself. A
     * mismatched argument type fails with a ClassCastException rather than being ignored.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (branch) {
            0 -> {
                // Only p3 is used here. It is passed with the receiver (cast to a one-argument
                // function) and the payload; p1 and p2 are ignored.
                val context = p3 as CoroutineContext
                (receiver as (Any?) -> Unit).callUndeliveredElement(payload, context)
            }
            1 -> {
                val zoomFactor = p1 as Float
                val panOffset = p2 as Offset
                val zoomState = receiver as MutableFloatState
                // The new scale is the old scale times the factor, clamped to the range 1 to 5.
                // For example, 4.0 × 1.5 = 6.0 is stored as 5.0, and 1.2 × 0.5 = 0.6 is stored as
                // 1.0.
                zoomState.floatValue = RangeUtils.clamp(zoomState.floatValue * zoomFactor, 1.0f, 5.0f)
                val scale = zoomState.floatValue
                val offsetState = payload as MutableState<Any?>
                // The scale is read back after clamping, so pinching all the way out to exactly
                // 1.0 resets the stored offset to a packed 0L. Any other scale combines the
                // previous offset with the pan offset.
                val packed = if (scale == 1.0f) Offset.Zero else (offsetState.value as Offset) + panOffset
                offsetState.value = packed
            }
            2 -> {
                // kotlinx.coroutines' own MutexImpl resume-cancellation lambda (R8 merged it here):
                // it hands the lock to the resumed owner and releases it again. The owner field is
                // private to the library; through the public API the owner (payload) unlocks it.
                val mutex = receiver as kotlinx.coroutines.sync.Mutex
                mutex.unlock(payload)
            }
            // The client is read from the shared Ref before anything else. Every call to this
            // branch therefore throws UninitializedPropertyAccessException while the Ref's element
            // is null, even when the request would not need a reply.
            3 -> {
                val rpcId = p1 as JsonElement
                val method = p2 as String
                val paramsElement = p3 as JsonElement?
                val client = ((payload as Ref.ObjectRef<*>).element
                    ?: throw UninitializedPropertyAccessException("lateinit property client has not been initialized")) as JsonRpcClient
                val manager = receiver as ProcessManager
                val params = paramsElement as? JsonObject
                val threadId = (params?.get("threadId") as? JsonPrimitive)?.contentOrNull
                // Only these three exact method strings count as approvals. Any other method,
                // including the user-input method, leaves kind null and falls through to the else
                // branch.
                val kind = when (method) {
                    "item/commandExecution/requestApproval" -> ApprovalKind.COMMAND
                    "item/fileChange/requestApproval" -> ApprovalKind.FILE_CHANGE
                    "item/permissions/requestApproval" -> ApprovalKind.PERMISSIONS
                    else -> null
                }
                val events = manager.events
                // params is always present when threadId is
                if (kind != null && threadId != null && params != null) {
                    // A numeric id 7 becomes "codex-approval-7". A JSON null id has no content, so
                    // its string form is used instead.
                    val requestId = "codex-approval-" + (rpcId.jsonPrimitive.contentOrNull ?: rpcId)
                    val permissions =
                        if (kind == ApprovalKind.PERMISSIONS) params["permissions"] as? JsonObject else null
                    // The entry is stored before the event is emitted. It keeps the raw rpcId
                    // together with the thread, the kind and, for PERMISSIONS only, the requested
                    // permissions object. A repeated rpc id overwrites the earlier entry.
                    manager.pendingApprovals[requestId] = PendingApproval(rpcId, threadId, kind, permissions)
                    val request = when (kind) {
                        // The command text, when present as a primitive, becomes the single
                        // pattern; otherwise the pattern list is empty. The full params object is
                        // passed along as metadata.
                        ApprovalKind.COMMAND -> PermissionRequest(
                            requestId,
                            threadId,
                            "bash",
                            listOfNotNull((params["command"] as? JsonPrimitive)?.contentOrNull),
                            params,
                        )
                        ApprovalKind.FILE_CHANGE -> PermissionRequest(requestId, threadId, "edit", metadata = params)
                        ApprovalKind.PERMISSIONS -> {
                            val requested = params["permissions"] as? JsonObject
                            // Patterns are built in a fixed order: the non-blank reason, then read
                            // paths, write paths, entries, and finally "network". For example,
                            // {reason:"build", permissions:{fileSystem:{read:["/a"," "]},
                            // network:{enabled:true}}} gives ["build", "read: /a", "network"],
                            // because the blank read path is dropped.
                            val patterns = buildList<String> {
                                (params["reason"] as? JsonPrimitive)?.contentOrNull
                                    ?.takeIf { it.isNotBlank() }
                                    ?.let { add(it) }
                                val requestedSummary = if (requested != null) {
                                    buildList<String> {
                                        val fileSystem = requested["fileSystem"] as? JsonObject
                                        if (fileSystem != null) {
                                            val read = fileSystem["read"] as? JsonArray
                                            if (read != null) {
                                                val readPaths = read.mapNotNull { element ->
                                                    (element as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }
                                                }
                                                for (path in readPaths) add("read: $path")
                                            }
                                            val write = fileSystem["write"] as? JsonArray
                                            if (write != null) {
                                                val writePaths = write.mapNotNull { element ->
                                                    (element as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }
                                                }
                                                for (path in writePaths) add("write: $path")
                                            }
                                            val entries = fileSystem["entries"] as? JsonArray
                                            if (entries != null) {
                                                for (element in entries) {
                                                    // An entry that is not an object, or has no access
                                                    // string, is skipped without affecting later
                                                    // entries.
                                                    val entry = element as? JsonObject ?: continue
                                                    val access = JsonLookup.stringOrNull(entry, "access") ?: continue
                                                    val path = entry["path"] as? JsonObject
                                                    // The target is taken from path.path first, then
                                                    // path.pattern, then path.value.kind. So
                                                    // {access:"write", path:{pattern:"*.kt"}} adds
                                                    // "write: *.kt".
                                                    val target = path?.let { JsonLookup.stringOrNull(it, "path") }
                                                        ?: path?.let { JsonLookup.stringOrNull(it, "pattern") }
                                                        ?: (path?.get("value") as? JsonObject)
                                                            ?.let { JsonLookup.stringOrNull(it, "kind") }
                                                    if (target != null && !target.isBlank()) add("$access: $target")
                                                }
                                            }
                                        }
                                        val network = requested["network"] as? JsonObject
                                        val enabled = network?.get("enabled") as? JsonPrimitive
                                        if (enabled?.booleanOrNull == true) add("network")
                                    }
                                } else {
                                    emptyList()
                                }
                                addAll(requestedSummary)
                                // The working directory is used only as a last resort, when
                                // neither a reason nor any requested permission produced a
                                // pattern.
                                if (isEmpty()) {
                                    (params["cwd"] as? JsonPrimitive)?.contentOrNull
                                        ?.takeIf { it.isNotBlank() }
                                        ?.let { add(it) }
                                }
                            }
                            PermissionRequest(requestId, threadId, "permissions", patterns, params)
                        }
                    }
                    // tryEmit does not suspend, and its boolean result is ignored.
                    events.tryEmit(OpenCodeEvent.PermissionAsked(request))
                } else {
                    // Reaching this point means either the method is not an approval, or an
                    // approval lacked threadId or params. In the second case, the method string
                    // cannot match here, so the request goes straight to the malformed reply.
                    if (method == "item/tool/requestUserInput" && threadId != null && params != null) {
                        val requestId = "codex-question-" + (rpcId.jsonPrimitive.contentOrNull ?: rpcId)
                        val questions = params["questions"] as? JsonArray
                        val parsed = if (questions != null) {
                            val prompts = ArrayList<QuestionPrompt>()
                            val questionIds = ArrayList<String>()
                            // A question without a non-blank id or question text is skipped
                            // entirely. Its id is never recorded, so questionIds stays
                            // index-aligned with prompts.
                            for (element in questions) {
                                val question = element as? JsonObject ?: continue
                                val questionId = (question["id"] as? JsonPrimitive)?.contentOrNull
                                    ?.takeIf { it.isNotBlank() } ?: continue
                                val text = (question["question"] as? JsonPrimitive)?.contentOrNull
                                    ?.takeIf { it.isNotBlank() } ?: continue
                                // Options without a non-blank label are dropped. A missing or
                                // non-array options field yields an empty list.
                                val options = (question["options"] as? JsonArray)?.mapNotNull { optionElement ->
                                    val option = optionElement as? JsonObject ?: return@mapNotNull null
                                    val label = (option["label"] as? JsonPrimitive)?.contentOrNull
                                        ?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                                    val description = (option["description"] as? JsonPrimitive)?.contentOrNull
                                        ?.takeIf { it.isNotBlank() }
                                    QuestionOption(label, description)
                                } ?: emptyList()
                                val isOther = (question["isOther"] as? JsonPrimitive)?.booleanOrNull == true
                                questionIds.add(questionId)
                                val header = (question["header"] as? JsonPrimitive)?.contentOrNull
                                    ?.takeIf { it.isNotBlank() }
                                prompts.add(
                                    QuestionPrompt(
                                        text,
                                        header,
                                        options,
                                        multiple = false,
                                        custom = isOther || options.isEmpty(),
                                    )
                                )
                            }
                            // If every question was skipped, no request is produced, and the call
                            // falls through to the malformed reply.
                            if (prompts.isNotEmpty()) {
                                ParsedCodexQuestion(QuestionRequest(requestId, threadId, prompts), questionIds)
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                        if (parsed != null) {
                            val request = parsed.request
                            manager.pendingQuestions[requestId] =
                                PendingQuestion2(rpcId, threadId, parsed.questionIds, request)
                            events.tryEmit(OpenCodeEvent.QuestionAsked(request))
                            // The early return skips the error reply below. Only a stored and
                            // emitted question avoids it.
                            return Unit
                        }
                    }
                    // For example, a fileChange approval without threadId yields "Malformed
                    // item/fileChange/requestApproval request", while "foo/bar" yields "Method not
                    // supported: foo/bar".
                    val message = if (kind != null || method == "item/tool/requestUserInput") {
                        "Malformed $method request"
                    } else {
                        "Method not supported: $method"
                    }
                    // The reply work is launched in the manager's scope as a RequestRunner built
                    // from the client, message and rpcId. invoke returns without waiting for
                    // it.
                    manager.scope.launch(
                        block = RequestRunner(client, message, rpcId) as suspend CoroutineScope.() -> Unit
                    )
                }
            }
            else -> {
                // p2 must be a String or null. A null label also counts as a change when the last
                // seen value was non-null.
                val label = p2 as String?
                val lastLabel = receiver as Ref.ObjectRef<Any?>
                // The monitor is notified only on a change. For instance, labels "a", "a", "b"
                // notify twice when starting from null, while the wrapped function still receives
                // all three calls.
                if (label != lastLabel.element) {
                    lastLabel.element = label
                    SpeedMonitor.notifyChanged()
                }
                (payload as Function3<Any?, Any?, Any?, Any?>).invoke(p1, label, p3)
            }
        }
        // Every branch ends here, except the question path, which has already returned Unit.
        return Unit
    }
}
