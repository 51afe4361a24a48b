@file:JvmName("ChatUtilsKt")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.chat

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.view.inputmethod.ExtractedText
import androidx.activity.BackEventCompat
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.activity.compose.PredictiveBackHandlerCallback
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.dalvaro.andcode.R
import app.session.RuntimeCatalogState
import app.chat.ui.AppSettingsState
import app.status.RunStatusInfo
import app.chat2.ViewModelFactory
import java.io.BufferedReader
import java.io.Reader
import java.io.StringWriter
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.enums.EnumEntries
import kotlin.enums.EnumEntriesList
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.suspendCancellableCoroutine
import androidx.lifecycle.viewmodel.internal.DefaultViewModelProviderFactory

@JvmField
var cachedIconBeforeBuild: ImageVector? = null

/**
 * Filled by the first buildIcon() call and returned by every later call. The download,
 * folder-open, more-vert, schedule and stop fields follow the same pattern with their own
 * builders.
 */
@JvmField
var cachedBuildIcon: ImageVector? = null

@JvmField
var cachedIconAfterBuild: ImageVector? = null

@JvmField
var cachedDownloadIcon: ImageVector? = null

@JvmField
var cachedFolderOpenIcon: ImageVector? = null

@JvmField
var cachedIconAfterFolderOpen: ImageVector? = null

@JvmField
var cachedMoreVertIcon: ImageVector? = null

@JvmField
var cachedIconAfterMoreVert: ImageVector? = null

@JvmField
var cachedScheduleIcon: ImageVector? = null

@JvmField
var cachedStopIcon: ImageVector? = null

@JvmField
var cachedIconAfterStop: ImageVector? = null

fun createProvider(catalog: RuntimeCatalogState, runtimeId: String, preferences: AppSettingsState): RuntimeModelCatalogue? {
    // Returns null in two cases: when no runtime is loaded, and when the loaded runtime is not the
    // one asked for. Callers therefore never get a catalogue built from another runtime's
    // providers.
    val runtimeBundle = catalog.runtime ?: return null
    if (runtimeBundle.id != runtimeId) {
        return null
    }
    return RuntimeModelCatalogue(runtimeBundle.id, catalog.providers, catalog.isRefreshing, preferences.preferredProviderId, preferences.preferredModelId)
}

/**
 * Walks the parts once. It counts tool uses per kind, where a LinkedHashMap keeps kinds in
 * first-seen order, and counts non-blank reasoning parts. It keeps the first tool call that is
 * running or pending and notes whether any tool call failed. Text, image and error parts add
 * nothing.
 */
fun summarizeParts(parts: List<MessagePart>): AccessibilityState {
    val toolCounts = LinkedHashMap<ToolKind, Int>()
    var activeTool: ToolCall? = null
    var reasoningCount = 0
    var hasError = false
    for (part in parts) {
        when (part) {
            is Reasoning -> {
                if (!part.text.isBlank()) {
                    reasoningCount += 1
                }
            }
            is MessageState -> {
                // A MessageState part always counts as an edit, whatever it holds.
                val toolKind = ToolKind.EDIT
                toolCounts[toolKind] = (toolCounts[toolKind] ?: 0) + 1
            }
            is ToolCall -> {
                val toolKind = toToolKind(part.toolName)
                toolCounts[toolKind] = (toolCounts[toolKind] ?: 0) + 1
                val state = part.state
                if (state == ToolState.ERROR) {
                    hasError = true
                }
                // Only the first running or pending call is kept. For parts [read RUNNING, bash
                // PENDING], the read call is reported.
                if (activeTool == null && (state == ToolState.RUNNING || state == ToolState.PENDING)) {
                    activeTool = part
                }
            }
            is StreamingTextPart, is ImagePart, is ErrorPart -> {
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
    return AccessibilityState(toolCounts, reasoningCount, activeTool, hasError)
}

fun toToolKind(toolName: String): ToolKind {
    // Matching ignores case under Locale.ROOT, so "Bash" and "BASH" both map to COMMAND on any
    // device locale. Unknown names, including the empty string, give OTHER.
    return when (toolName.lowercase(Locale.ROOT)) {
        "bash", "shell" -> ToolKind.COMMAND
        "edit", "multiedit", "patch", "write" -> ToolKind.EDIT
        "glob", "grep", "list", "read", "webfetch" -> ToolKind.READ
        "agent", "collabagenttoolcall", "invoke_subagent", "subagentactivity", "task" -> ToolKind.SUBAGENT
        else -> ToolKind.OTHER
    }
}

/**
 * Caps text at 20000 chars, keeping the start or, with keepEnd, the end. The flag in the result
 * says whether anything was cut.
 */
fun truncateText(text: String, keepEnd: Boolean = false): BoundedDisplayText {
    if (text.length <= 20000) {
        return BoundedDisplayText(text, false)
    }
    if (!keepEnd) {
        // Do not cut a surrogate pair in half.
        var endIndex = 20000
        // If chars 19999 and 20000 form a surrogate pair, the cut moves back one. The kept prefix
        // is then 19999 chars and never ends with half a code point.
        if (Character.isHighSurrogate(text[20000 - 1]) && Character.isLowSurrogate(text[20000])) {
            endIndex = 20000 - 1
        }
        return BoundedDisplayText(text.substring(0, endIndex), true)
    }
    val length = text.length
    var startIndex = length - 20000
    // If the first kept char is the low half of a pair whose high half would be dropped, the start
    // moves one forward. For length 20005, start 5 becomes 6 and 19999 chars remain.
    if (startIndex > 0 && Character.isLowSurrogate(text[startIndex]) && Character.isHighSurrogate(text[length - 20001])) {
        startIndex = length - 19999
    }
    return BoundedDisplayText(text.substring(startIndex), true)
}

/**
 * Copies the reader in 8192-char chunks until read() returns -1. The reader is left open for the
 * caller to close.
 */
fun readText(reader: Reader): String {
    val writer = StringWriter()
    val buffer = CharArray(8192)
    var read = reader.read(buffer)
    while (read >= 0) {
        writer.write(buffer, 0, read)
        read = reader.read(buffer)
    }
    return writer.toString()
}

/**
 * Registers a back callback for as long as the composable stays in composition. The callback is
 * created once and then kept pointing at the latest onBack and coroutine scope. Enabling and
 * registration are handled by separate effects.
 */
@Composable
fun handleBackPress(enabled: Boolean, onBack: suspend (Flow<BackEventCompat>) -> Unit) {
    val updatedOnBack = rememberUpdatedState(onBack)
    val coroutineScope = rememberCoroutineScope()
    val backCallback = remember {
        PredictiveBackHandlerCallback(enabled, coroutineScope, updatedOnBack.value)
    }
    val currentOnBack = updatedOnBack.value
    // Keyed on the current lambda and scope, so the stored handler and scope are reassigned only
    // when either of them changes, not on every recomposition.
    remember(currentOnBack, coroutineScope) {
        backCallback.currentOnBack = updatedOnBack.value
        backCallback.onBackScope = coroutineScope
    }
    // The enabled flag is applied from an effect, so it changes after composition whenever the
    // enabled argument changes.
    LaunchedEffect(enabled) {
        backCallback.isEnabled = enabled
    }
    val onBackPressedDispatcherOwner = LocalOnBackPressedDispatcherOwner.current
    if (onBackPressedDispatcherOwner == null) {
        // Fails fast when no dispatcher owner is present in the composition locals; without one,
        // back events could never reach the callback.
        throw IllegalStateException("No OnBackPressedDispatcherOwner was provided via LocalOnBackPressedDispatcherOwner")
    }
    val onBackPressedDispatcher = onBackPressedDispatcherOwner.onBackPressedDispatcher
    val lifecycleOwner = LocalLifecycleOwner.current
    // Registering with a LifecycleOwner makes the dispatcher skip the callback while that
    // lifecycle is not started. If the owner or dispatcher changes, the callback is removed and
    // added again.
    DisposableEffect(lifecycleOwner, onBackPressedDispatcher) {
        onBackPressedDispatcher.addCallback(lifecycleOwner, backCallback)
        onDispose {
            backCallback.remove()
        }
    }
}

@Composable
fun <VM : ViewModel> obtainViewModel(
    modelClass: KClass<VM>,
    viewModelStoreOwner: ViewModelStoreOwner,
    key: String?,
    factory: ViewModelFactory<*>?,
    extras: CreationExtras
): VM {
    // Factory choice runs in this order: the explicit factory with the given extras, then the
    // owner's default factory with the given extras, then DefaultViewModelProviderFactory with empty extras.
    val provider = if (factory != null) {
        ViewModelProvider(viewModelStoreOwner.viewModelStore, factory, extras)
    } else if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
        ViewModelProvider(viewModelStoreOwner.viewModelStore, viewModelStoreOwner.defaultViewModelProviderFactory, extras)
    } else {
        val defaultFactory = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) viewModelStoreOwner.defaultViewModelProviderFactory else DefaultViewModelProviderFactory
        val defaultExtras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) viewModelStoreOwner.defaultViewModelCreationExtras else CreationExtras.Empty
        ViewModelProvider(viewModelStoreOwner.viewModelStore, defaultFactory, defaultExtras)
    }
    // With a key, lookups with the same key and class return the same instance from the owner's
    // store. Without a key, the provider's default key for the class is used.
    return if (key != null) provider[key, modelClass] else provider[modelClass]
}

fun convertLong(value: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long {
    // TimeUnit.convert truncates toward zero and clamps at Long.MIN_VALUE or Long.MAX_VALUE on
    // overflow. For example, 1500 ms to seconds gives 1.
    return targetUnit.toTimeUnit().convert(value, sourceUnit.toTimeUnit())
}

/**
 * Returns true on the first char that is a letter or lies outside ASCII, even when the non-ASCII
 * char is not a letter. Empty input gives false.
 */
fun containsLetter(value: String): Boolean {
    for (i in 0 until value.length) {
        val ch = value[i]
        if (ch.code >= 128 || Character.isLetter(ch)) {
            return true
        }
    }
    return false
}

fun convertDouble(value: Double, sourceUnit: DurationUnit, targetUnit: DurationUnit): Double {
    // This factor is how many target units one source unit holds. It is 0 when the source is finer
    // than the target, because convert truncates.
    val factor = targetUnit.toTimeUnit().convert(1L, sourceUnit.toTimeUnit())
    return if (factor > 0L) {
        value * factor
    } else {
        // Uses the reverse factor so no precision is lost. For 1500.0 ms to seconds, the factor is
        // 0, so the result is 1500.0 / 1000 = 1.5.
        value / sourceUnit.toTimeUnit().convert(1L, targetUnit.toTimeUnit())
    }
}

@Throws(PackageManager.NameNotFoundException::class)
fun createParentIntent(context: Context, parentActivity: ComponentName): Intent? {
    val parentActivityName = getParentActivityName(context, parentActivity) ?: return null
    val componentName = ComponentName(parentActivity.packageName, parentActivityName)
    val parentActivityName2 = getParentActivityName(context, componentName)
    return if (parentActivityName2 == null) Intent.makeMainActivity(componentName) else Intent().setComponent(componentName)
}

/**
 * Returns the boxed form of a failed Result as Any. throwIfFailed is the matching step that
 * rethrows it.
 */
fun wrapFailure(exception: Throwable): Any {
    return Result.Failure(exception)
}

/** [wrapFailure] under the standard library's name, as the Java ports call it. */
fun createFailure(exception: Throwable): Any = wrapFailure(exception)

/**
 * Wraps the array in the standard library's list-backed EnumEntries.
 */
fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumEntries<E> {
    return EnumEntriesList(entries)
}

@Throws(PackageManager.NameNotFoundException::class)
fun getParentActivityName(context: Context, componentName: ComponentName): String? {
    // The flag value depends on the SDK level.
    val activityInfo = context.packageManager.getActivityInfo(componentName, if (Build.VERSION.SDK_INT >= 29) 269222528 else 787072)
    // The manifest's parentActivityName wins. The legacy meta-data key is read only when it is
    // absent.
    val parentName = activityInfo.parentActivityName
    if (parentName != null) {
        return parentName
    }
    val metaData = activityInfo.metaData ?: return null
    val string = metaData.getString("android.support.PARENT_ACTIVITY") ?: return null
    // A meta-data name beginning with '.' is relative and is prefixed with the context's package
    // name. Any other name is returned as written.
    return if (string[0] == '.') context.packageName + string else string
}

/**
 * Throws IllegalArgumentException when the char at index is not a hyphen. An index outside the
 * string fails with the usual index exception before the check runs.
 */
fun checkHyphenAt(index: Int, value: String) {
    if (value[index] != '-') {
        throw IllegalArgumentException("Expected '-' (hyphen) at index 8, but was ${value[index]}")
    }
}

/**
 * Regroups the whole message list on every call, so the id must be a final group key such as
 * "activity:p1:1" after key de-duplication. Returns the parts of the first matching activity
 * group, or an empty list when none matches.
 */
fun findPartsById(id: String, messages: List<ChatMessage>): List<MessagePart> {
    val groups = groupMessages(messages)
    val activityGroups = ArrayList<ChatGroup.ActivityGroup>()
    for (group in groups) {
        if (group is ChatGroup.ActivityGroup) {
            activityGroups.add(group)
        }
    }
    val activityGroup = activityGroups.firstOrNull { it.id == id }
    return activityGroup?.parts ?: emptyList()
}

fun readLong(byteArray: ByteArray, index: Int): Long {
    // Reads eight bytes at index as a big-endian long, masking each byte so sign bits do not
    // spread. Bytes 00 00 00 00 00 00 01 02 give 258. Needs index + 7 to be inside the array.
    return ((byteArray[index].toLong() and 0xffL) shl 56) or
        ((byteArray[index + 1].toLong() and 0xffL) shl 48) or
        ((byteArray[index + 2].toLong() and 0xffL) shl 40) or
        ((byteArray[index + 3].toLong() and 0xffL) shl 32) or
        ((byteArray[index + 4].toLong() and 0xffL) shl 24) or
        ((byteArray[index + 5].toLong() and 0xffL) shl 16) or
        ((byteArray[index + 6].toLong() and 0xffL) shl 8) or
        (byteArray[index + 7].toLong() and 0xffL)
}

fun forEachLine(reader: BufferedReader, action: (String) -> Unit) {
    // The use block closes the reader even if action throws partway through the lines.
    reader.use {
        it.lineSequence().forEach(action)
    }
}

fun removeKey(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext {
    // A single element either is the key's holder, leaving an empty context, or stays unchanged.
    return if (element.key == key) EmptyCoroutineContext else element
}

fun plusContext(element: CoroutineContext.Element, context: CoroutineContext): CoroutineContext {
    // Adding an empty context returns the element unchanged. Otherwise the other context is folded
    // in with the element as the starting value.
    return if (context !== EmptyCoroutineContext) context.fold<CoroutineContext>(element) { acc, e -> acc + e } else element
}

fun getByKey(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext.Element? {
    // Returns the element only when its key matches, else null.
    return if (element.key != key) null else element
}

// Adds the footer of the finished assistant turn and resets the turn state.
fun flushFooter(
    completedAt: Ref.ObjectRef<Long?>,
    footerId: Ref.ObjectRef<String?>,
    userAt: Ref.ObjectRef<Long?>,
    firstAt: Ref.ObjectRef<Long?>,
    out: ArrayList<ChatGroup>
) {
    // Nothing is emitted until the turn has both a completion time and an assistant message id.
    // Both stay set across calls, so a later flush can still emit the footer.
    val completed = completedAt.element ?: return
    val id = footerId.element ?: return
    // Timing starts at the user message if there was one, then at the first assistant message. The
    // completion time itself is the last fallback, which gives a duration of 0. For userAt 1000
    // and completed 4500, the duration is 3500.
    val startedAt = userAt.element ?: firstAt.element ?: completed
    out.add(ChatGroup.Footer("footer:$id", completed, (completed - startedAt).coerceAtLeast(0L)))
    // userAt is not cleared. A second footer in the same user turn, for example after an
    // ErrorPart, is therefore still timed from the user message.
    firstAt.element = null
    completedAt.element = null
    footerId.element = null
}

fun getStatusText(statusInfo: RunStatusInfo, context: Context): String {
    // Strings are picked by enum ordinal, so reordering the status kinds changes which string each
    // kind shows.
    return when (statusInfo.kind.ordinal) {
        0 -> context.getString(R.string.status_queued)
        1 -> context.getString(R.string.status_preparing)
        2 -> context.getString(R.string.status_polling)
        3 -> context.getString(R.string.status_building)
        4 -> context.getString(R.string.status_launching)
        5 -> context.getString(R.string.status_waiting)
        6 -> context.getString(R.string.status_starting)
        7 -> {
            val warning = statusInfo.warning
            // A non-blank warning is put into the formatted string. A null or blank warning uses
            // the generic text.
            if (warning != null && !warning.isBlank()) {
                context.getString(R.string.status_warning, warning)
            } else {
                context.getString(R.string.status_warning_default)
            }
        }
        8 -> context.getString(R.string.status_disconnected)
        else -> throw NoWhenBranchMatchedException()
    }
}

fun groupMessages(messages: List<ChatMessage>): ArrayList<ChatGroup> {
    val out = ArrayList<ChatGroup>()
    val bufferedParts = ArrayList<MessagePart>()
    val userAt = Ref.ObjectRef<Long?>()
    val firstAt = Ref.ObjectRef<Long?>()
    val completedAt = Ref.ObjectRef<Long?>()
    val footerId = Ref.ObjectRef<String?>()
    val activitySequences = LinkedHashMap<String, Int>()
    val todoSequences = LinkedHashMap<String, Int>()
    for (message in messages) {
        if (message.fromUser) {
            // The buffered activity is flushed before the footer, so it appears above the footer
            // and before the user row.
            flushActivity(bufferedParts, activitySequences, out)
            flushFooter(completedAt, footerId, userAt, firstAt, out)
            userAt.element = message.createdAt
            out.add(ChatGroup.UserMessage("user:${message.id}", message))
        } else {
            if (firstAt.element == null) {
                firstAt.element = message.createdAt
            }
            footerId.element = message.id
            val completed = message.completedAt
            if (completed != null) {
                // Keeps the latest completion time seen in the turn. A message that completed
                // earlier cannot move the footer time back.
                completedAt.element = Math.max(completedAt.element ?: 0L, completed.toLong())
            }
            for (part in message.parts) {
                if (part is Reasoning && part.text.isBlank()) {
                    continue
                }
                if (part is ToolCall && part.toolName == "todowrite") {
                    val todos = part.todos
                    if (!todos.isEmpty()) {
                        flushActivity(bufferedParts, activitySequences, out)
                        val id = part.id
                        val sequence = todoSequences[id] ?: 0
                        todoSequences[id] = sequence + 1
                        val todoKey = if (sequence == 0) "todo:$id" else "todo:$id:$sequence"
                        out.add(ChatGroup.Todo(todoKey, todos))
                        continue
                    }
                }
                if (part is ToolCall) {
                    val meta = part.meta
                    // A tool call whose meta is a SubmitEvent is shown as a Subagent row instead
                    // of joining the activity buffer.
                    if (meta is SubmitEvent) {
                        flushActivity(bufferedParts, activitySequences, out)
                        out.add(ChatGroup.Subagent("subagent:${part.id}", part, meta))
                        continue
                    }
                }
                if (part is ImagePart) {
                    flushActivity(bufferedParts, activitySequences, out)
                    out.add(ChatGroup.Image("image:${part.id}", message.id, part))
                } else if (part is ErrorPart) {
                    flushActivity(bufferedParts, activitySequences, out)
                    out.add(ChatGroup.ErrorItem("error:${part.id}", part))
                    // An error ends the turn, so its footer comes right after the error row and
                    // not at the next user message.
                    flushFooter(completedAt, footerId, userAt, firstAt, out)
                } else if (part !is StreamingTextPart) {
                    // Reasoning, plain tool calls and other non-text parts build up in the buffer
                    // until some row-producing part or a user message flushes it.
                    bufferedParts.add(part)
                } else if (!part.text.isBlank()) {
                    flushActivity(bufferedParts, activitySequences, out)
                    out.add(ChatGroup.Body("body:${part.id}", message.id, part))
                }
            }
        }
    }
    // Flushes whatever the last assistant turn left open.
    flushActivity(bufferedParts, activitySequences, out)
    flushFooter(completedAt, footerId, userAt, firstAt, out)
    // Repeated keys get a ":n" suffix so that every group key is unique.
    val keyOccurrences = LinkedHashMap<String, Int>()
    val keyUsed = ArrayList<ChatGroup>(out.size)
    for (item in out) {
        var group = item
        // The first use of a key stays as is. Later uses get ":1", ":2" and so on, so two "body:x"
        // rows become "body:x" and "body:x:1".
        val idx = keyOccurrences[group.id] ?: 0
        keyOccurrences[group.id] = idx + 1
        if (idx != 0) {
            group = when (group) {
                is ChatGroup.UserMessage -> ChatGroup.UserMessage("${group.id}:$idx", group.message)
                is ChatGroup.Body -> ChatGroup.Body("${group.id}:$idx", group.messageId, group.part)
                is ChatGroup.Image -> ChatGroup.Image("${group.id}:$idx", group.messageId, group.part)
                is ChatGroup.ErrorItem -> ChatGroup.ErrorItem("${group.id}:$idx", group.part)
                is ChatGroup.ActivityGroup -> ChatGroup.ActivityGroup("${group.id}:$idx", group.parts)
                is ChatGroup.Subagent -> ChatGroup.Subagent("${group.id}:$idx", group.part, group.meta)
                is ChatGroup.Todo -> ChatGroup.Todo("${group.id}:$idx", group.todos)
                is ChatGroup.Footer -> ChatGroup.Footer("${group.id}:$idx", group.completedAt, group.durationMs)
                else -> throw NoWhenBranchMatchedException()
            }
        }
        keyUsed.add(group)
    }
    return keyUsed
}

fun isNetworkMetered(context: Context): Boolean {
    // Returns false when the service is unavailable or when the metered check throws.
    val manager = context.getSystemService("connectivity") as? ConnectivityManager ?: return false
    return runCatching { manager.isActiveNetworkMetered }.getOrDefault(false)
}

/**
 * Turns the buffered parts into one activity group keyed by the first part's id. It copies the
 * buffer before clearing it, so the group does not share the reused list. Two runs starting at
 * part "p1" get "activity:p1" and "activity:p1:1". An empty buffer adds nothing.
 */
fun flushActivity(parts: ArrayList<MessagePart>, sequences: LinkedHashMap<String, Int>, out: ArrayList<ChatGroup>) {
    if (parts.isEmpty()) {
        return
    }
    val firstKey = parts.first().id
    val sequence = sequences[firstKey] ?: 0
    sequences[firstKey] = sequence + 1
    val groupKey = if (sequence == 0) "activity:$firstKey" else "activity:$firstKey:$sequence"
    out.add(ChatGroup.ActivityGroup(groupKey, parts.toList()))
    parts.clear()
}

fun isPunctuation(char: Int): Boolean {
    // Takes a code point, not a char, so supplementary characters are classified correctly.
    val type = Character.getType(char)
    return type == 20 || type == 21 || type == 22 || type == 29 || type == 30 || type == 23 || type == 24
}

/**
 * Only a boxed failure is rethrown. Any other value, including null, returns normally.
 */
fun throwIfFailed(value: Any?) {
    if (value is Result.Failure) {
        throw value.exception
    }
}

/**
 * Always reports the whole field. Offset 0, a partial range covering the full text and a partial
 * start of -1 together mean the entire text was replaced.
 */
fun toExtractedText(value: TextFieldValue): ExtractedText {
    val extracted = ExtractedText()
    val text = value.text
    extracted.text = text
    extracted.startOffset = 0
    extracted.partialEndOffset = text.length
    extracted.partialStartOffset = -1
    // min and max put the selection in order even when the user selected backwards.
    extracted.selectionStart = value.selection.min
    extracted.selectionEnd = value.selection.max
    // The single-line flag is set only when the text has no newline.
    extracted.flags = if (!text.contains('\n')) ExtractedText.FLAG_SINGLE_LINE else 0
    return extracted
}

/**
 * Built once and cached in cachedBuildIcon. The first call pays for the path parsing, and later
 * calls return the same instance.
 */
fun buildIcon(): ImageVector {
    val cached = cachedBuildIcon
    if (cached != null) {
        return cached
    }
    val builder = ImageVector.Builder("Filled.Build", 24.0.dp, 24.0.dp, 24.0f, 24.0f, autoMirror = false)
    val fill = SolidColor(Color.Black)
    val path = PathBuilder()
        .moveTo(22.7f, 19.0f)
        .lineToRelative(-9.1f, -9.1f)
        .curveToRelative(0.9f, -2.3f, 0.4f, -5.0f, -1.5f, -6.9f)
        .curveToRelative(-2.0f, -2.0f, -5.0f, -2.4f, -7.4f, -1.3f)
        .lineTo(9.0f, 6.0f)
        .lineTo(6.0f, 9.0f)
        .lineTo(1.6f, 4.7f)
        .curveTo(0.4f, 7.1f, 0.9f, 10.1f, 2.9f, 12.1f)
        .curveToRelative(1.9f, 1.9f, 4.6f, 2.4f, 6.9f, 1.5f)
        .lineToRelative(9.1f, 9.1f)
        .curveToRelative(0.4f, 0.4f, 1.0f, 0.4f, 1.4f, 0.0f)
        .lineToRelative(2.3f, -2.3f)
        .curveToRelative(0.5f, -0.4f, 0.5f, -1.1f, 0.1f, -1.4f)
        .close()
    builder.addPath(pathData = path.nodes, pathFillType = PathFillType.NonZero, fill = fill)
    val icon = builder.build()
    cachedBuildIcon = icon
    return icon
}

fun downloadIcon(): ImageVector {
    val cached = cachedDownloadIcon
    if (cached != null) {
        return cached
    }
    val builder = ImageVector.Builder("Filled.Download", 24.0.dp, 24.0.dp, 24.0f, 24.0f, autoMirror = false)
    val fill = SolidColor(Color.Black)
    val path = PathBuilder()
        .moveTo(5.0f, 20.0f)
        .horizontalLineToRelative(14.0f)
        .verticalLineToRelative(-2.0f)
        .horizontalLineTo(5.0f)
        .verticalLineTo(20.0f)
        .close()
        .moveTo(19.0f, 9.0f)
        .horizontalLineToRelative(-4.0f)
        .verticalLineTo(3.0f)
        .horizontalLineTo(9.0f)
        .verticalLineToRelative(6.0f)
        .horizontalLineTo(5.0f)
        .lineToRelative(7.0f, 7.0f)
        .lineTo(19.0f, 9.0f)
        .close()
    builder.addPath(pathData = path.nodes, pathFillType = PathFillType.NonZero, fill = fill)
    val icon = builder.build()
    cachedDownloadIcon = icon
    return icon
}

/**
 * Must run in the producer's own coroutine, or the check fails. It suspends until the channel is
 * closed or the coroutine is cancelled, and runs block in the finally clause in both cases.
 * invokeOnClose accepts only one handler per channel.
 */
suspend fun ProducerScope<*>.awaitClose2(block: () -> Unit) {
    check(currentCoroutineContext()[Job] === this) { "awaitClose() can only be invoked from the producer context" }
    try {
        suspendCancellableCoroutine<Unit> { continuation ->
            invokeOnClose { continuation.resume(Unit) }
        }
    } finally {
        block()
    }
}

fun folderOpenIcon(): ImageVector {
    val cached = cachedFolderOpenIcon
    if (cached != null) {
        return cached
    }
    val builder = ImageVector.Builder("Filled.FolderOpen", 24.0.dp, 24.0.dp, 24.0f, 24.0f, autoMirror = false)
    val fill = SolidColor(Color.Black)
    val path = PathBuilder()
        .moveTo(20.0f, 6.0f)
        .horizontalLineToRelative(-8.0f)
        .lineToRelative(-2.0f, -2.0f)
        .lineTo(4.0f, 4.0f)
        .curveToRelative(-1.1f, 0.0f, -1.99f, 0.9f, -1.99f, 2.0f)
        .lineTo(2.0f, 18.0f)
        .curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
        .horizontalLineToRelative(16.0f)
        .curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
        .lineTo(22.0f, 8.0f)
        .curveToRelative(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
        .close()
        .moveTo(20.0f, 18.0f)
        .lineTo(4.0f, 18.0f)
        .lineTo(4.0f, 8.0f)
        .horizontalLineToRelative(16.0f)
        .verticalLineToRelative(10.0f)
        .close()
    builder.addPath(pathData = path.nodes, pathFillType = PathFillType.NonZero, fill = fill)
    val icon = builder.build()
    cachedFolderOpenIcon = icon
    return icon
}

fun moreVertIcon(): ImageVector {
    val cached = cachedMoreVertIcon
    if (cached != null) {
        return cached
    }
    val builder = ImageVector.Builder("Filled.MoreVert", 24.0.dp, 24.0.dp, 24.0f, 24.0f, autoMirror = false)
    val fill = SolidColor(Color.Black)
    val path = PathBuilder()
        .moveTo(12.0f, 8.0f)
        .curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
        .reflectiveCurveToRelative(-0.9f, -2.0f, -2.0f, -2.0f)
        .reflectiveCurveToRelative(-2.0f, 0.9f, -2.0f, 2.0f)
        .reflectiveCurveToRelative(0.9f, 2.0f, 2.0f, 2.0f)
        .close()
        .moveTo(12.0f, 10.0f)
        .curveToRelative(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
        .reflectiveCurveToRelative(0.9f, 2.0f, 2.0f, 2.0f)
        .reflectiveCurveToRelative(2.0f, -0.9f, 2.0f, -2.0f)
        .reflectiveCurveToRelative(-0.9f, -2.0f, -2.0f, -2.0f)
        .close()
        .moveTo(12.0f, 16.0f)
        .curveToRelative(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
        .reflectiveCurveToRelative(0.9f, 2.0f, 2.0f, 2.0f)
        .reflectiveCurveToRelative(2.0f, -0.9f, 2.0f, -2.0f)
        .reflectiveCurveToRelative(-0.9f, -2.0f, -2.0f, -2.0f)
        .close()
    builder.addPath(pathData = path.nodes, pathFillType = PathFillType.NonZero, fill = fill)
    val icon = builder.build()
    cachedMoreVertIcon = icon
    return icon
}

fun scheduleIcon(): ImageVector {
    val cached = cachedScheduleIcon
    if (cached != null) {
        return cached
    }
    val builder = ImageVector.Builder("Filled.Schedule", 24.0.dp, 24.0.dp, 24.0f, 24.0f, autoMirror = false)
    val fill = SolidColor(Color.Black)
    val path = PathBuilder()
        .moveTo(11.99f, 2.0f)
        .curveTo(6.47f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f)
        .reflectiveCurveToRelative(4.47f, 10.0f, 9.99f, 10.0f)
        .curveTo(17.52f, 22.0f, 22.0f, 17.52f, 22.0f, 12.0f)
        .reflectiveCurveTo(17.52f, 2.0f, 11.99f, 2.0f)
        .close()
        .moveTo(12.0f, 20.0f)
        .curveToRelative(-4.42f, 0.0f, -8.0f, -3.58f, -8.0f, -8.0f)
        .reflectiveCurveToRelative(3.58f, -8.0f, 8.0f, -8.0f)
        .reflectiveCurveToRelative(8.0f, 3.58f, 8.0f, 8.0f)
        .reflectiveCurveToRelative(-3.58f, 8.0f, -8.0f, 8.0f)
        .close()
    builder.addPath(pathData = path.nodes, pathFillType = PathFillType.NonZero, fill = fill)
    // The clock hands are a second path added after the ring, so both shapes make up the one icon.
    val handsFill = SolidColor(Color.Black)
    val hands = ArrayList<PathNode>(32)
    hands.add(PathNode.MoveTo(12.5f, 7.0f))
    hands.add(PathNode.HorizontalTo(11.0f))
    hands.add(PathNode.RelativeVerticalTo(6.0f))
    hands.add(PathNode.RelativeLineTo(5.25f, 3.15f))
    hands.add(PathNode.RelativeLineTo(0.75f, -1.23f))
    hands.add(PathNode.RelativeLineTo(-4.5f, -2.67f))
    hands.add(PathNode.Close)
    builder.addPath(pathData = hands, pathFillType = PathFillType.NonZero, fill = handsFill)
    val icon = builder.build()
    cachedScheduleIcon = icon
    return icon
}

fun stopIcon(): ImageVector {
    val cached = cachedStopIcon
    if (cached != null) {
        return cached
    }
    val builder = ImageVector.Builder("Filled.Stop", 24.0.dp, 24.0.dp, 24.0f, 24.0f, autoMirror = false)
    val fill = SolidColor(Color.Black)
    // Traces a 12 by 12 square from (6,6) to (18,18), centered on the 24-unit viewport.
    val nodes = ArrayList<PathNode>(32)
    nodes.add(PathNode.MoveTo(6.0f, 6.0f))
    nodes.add(PathNode.RelativeHorizontalTo(12.0f))
    nodes.add(PathNode.RelativeVerticalTo(12.0f))
    nodes.add(PathNode.HorizontalTo(6.0f))
    nodes.add(PathNode.Close)
    builder.addPath(pathData = nodes, pathFillType = PathFillType.NonZero, fill = fill)
    val icon = builder.build()
    cachedStopIcon = icon
    return icon
}

// Writes byteCount bytes of value as hex digits, least significant byte last.
fun writeLongBytes(value: Long, contents: ByteArray, startIndex: Int, byteCount: Int) {
    var remaining = value
    // Writes from the right end backwards, one byte of value per step. With startIndex 0 and
    // byteCount 2, the low byte goes to slots 2 and 3 and the next byte to slots 0 and 1.
    var position = byteCount * 2 + startIndex
    for (i in 0 until byteCount) {
        // Each table entry packs two output bytes. The lower one goes to the later slot and the
        // upper one to the earlier slot.
        val hexPair = "%02x".format((remaining and 0xffL).toInt()).let { (it[0].code shl 8) or it[1].code }
        contents[position - 1] = hexPair.toByte()
        position -= 2
        contents[position] = (hexPair shr 8).toByte()
        remaining = remaining shr 8
    }
}

// The analytics row icon of the settings section card (settings/SettingsScreenContent builds it once).
@JvmField
var insightsImage: ImageVector? = null
