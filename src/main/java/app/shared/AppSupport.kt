/*
 * Shared Compose screens and helpers sit alongside file utilities for unpacking Debian packages,
 * editing JSON files and checking SHA-256 digests. The session drawer owns its selection, search
 * and rename state and reports every change to the caller through callbacks. The drawer then
 * delegates list layout to SessionListSection, which either shows search results or pinned and
 * per-project groups. Archive extraction runs in two phases: regular entries are written in one
 * streaming pass, and symbolic links are resolved afterwards once their targets exist. The
 * remaining members are small stateless composables, scroll and animation helpers, and conversions
 * into Bundle and Rect values.
 */
package app.shared

import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.system.Os
import android.util.Size
import android.util.SizeF
import androidx.collection.mutableScatterMapOf
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.settings.ProviderAuthDialogState as AuthDialogState
import app.common.StatusBadge
import app.common.filterSessions
import app.common.projectKey
import app.common.sortSessions
import app.devtools.DevelopmentToolsState
import app.devtools.ToolsStatus
import app.haptics.rememberHapticFeedbackHelper
import app.home.SessionSummary
import app.permissions.PermissionStatus
import app.sessions.DeleteSessionsDialog
import app.sessions.ProjectHeader
import app.sessions.SectionHeader
import app.sessions.SessionRows
import app.settings.ProviderSettings
import app.settings.ServerStatus
import com.dalvaro.andcode.core.api.ProviderAuthAuthorization
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import org.apache.commons.compress.archivers.ar.ArArchiveInputStream
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.compressors.CompressorInputStream
import org.apache.commons.compress.compressors.xz.XZCompressorInputStream
import org.json.JSONException
import org.json.JSONObject
import androidx.compose.ui.geometry.Size as GeometrySize

/** The sign-in dialog is busy while its request is being submitted. */
private val AuthDialogState.busy: Boolean get() = isSubmitting

object AppSupport {
    @JvmStatic
    @Composable
    fun MessageText(text: String) {
        // Wraps the text in the shared settings card so plain messages look like the other
        // settings rows.
        SettingsCard {
            Text(text)
        }
    }

    @JvmStatic
    @Composable
    fun HomeScreen(
        recentSessions: List<SessionSummary>,
        workspaces: List<String>,
        selectedWorkspace: String,
        onNewChat: () -> Unit,
        onSelectProject: (String) -> Unit,
        onOpenSession: (String, String, String) -> Unit,
        onNavigate: (String) -> Unit,
        providers: List<String>,
        selectedProvider: String,
        onSelectProvider: (String) -> Unit,
        onPinSessions: (Set<String>) -> Unit,
        onUnpinSessions: (Set<String>) -> Unit,
        onRenameSession: (String, String, String) -> Unit,
        onDeleteSessions: (Set<String>) -> Unit,
        onArchiveSessions: (Set<String>) -> Unit,
        onMoveSession: (String, Boolean) -> Unit,
        collapsedGroups: Set<String>,
        onToggleGroup: (String) -> Unit,
        activeSessionId: String,
        onSearch: (String) -> Unit,
        unreadCount: Int,
        runningCount: Int,
        isConnected: Boolean,
        isSyncing: Boolean,
        onRetry: () -> Unit,
        drawerOpen: Boolean,
        modifier: Modifier = Modifier,
    ) {
        // Selection uses plain remember, so it is lost on configuration change, while the search
        // and project state below uses rememberSaveable and survives it.
        val selectedIds = remember { mutableStateOf(emptySet<String>()) }
        val showDeleteConfirm = remember { mutableStateOf(false) }
        val renameTarget = remember { mutableStateOf<SessionSummary?>(null) }
        val searchActive = rememberSaveable { mutableStateOf(false) }
        val searchQuery = rememberSaveable { mutableStateOf("") }
        val showProjects = rememberSaveable { mutableStateOf(false) }
        // Selection mode is derived rather than stored: it turns on with the first long-pressed
        // session and ends as soon as the last id is deselected.
        val selectionMode = selectedIds.value.isNotEmpty()
        // True only when every selected id belongs to a pinned session.
        val allSelectedPinned = selectedIds.value.isNotEmpty() &&
            selectedIds.value.all { id -> recentSessions.firstOrNull { it.id == id }?.pinned == true }
        val focusManager = LocalFocusManager.current
        val keyboard = LocalSoftwareKeyboardController.current
        // Keyed on drawerOpen, so closing the drawer resets search, selection, pending dialogs,
        // focus and the keyboard, and the next opening starts clean.
        LaunchedEffect(drawerOpen) {
            if (!drawerOpen) {
                searchActive.value = false
                searchQuery.value = ""
                showProjects.value = false
                selectedIds.value = emptySet()
                showDeleteConfirm.value = false
                renameTarget.value = null
                focusManager.clearFocus()
                keyboard?.hide()
            }
        }
        val haptics = rememberHapticFeedbackHelper()
        Surface(
            modifier = modifier.fillMaxHeight().width(288.dp),
            shape = RoundedCornerShape(topEnd = 20.dp, bottomEnd = 20.dp),
            color = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ) {
            Column(Modifier.fillMaxSize()) {
                // Starting a new chat bypasses selection mode and always forwards straight to the
                // caller.
                IconButton(onClick = onNewChat) {
                    Icon(Icons.Filled.Add, contentDescription = null)
                }
                SessionListSection(
                    sessions = recentSessions,
                    query = searchQuery.value,
                    selectedIds = selectedIds.value,
                    selectionMode = selectionMode,
                    collapsedGroups = collapsedGroups,
                    onToggleGroup = onToggleGroup,
                    onSessionClick = { session ->
                        if (selectionMode) {
                            // In selection mode a tap toggles membership instead of opening the
                            // session; deselecting the last id leaves selection mode.
                            selectedIds.value = if (session.id in selectedIds.value) {
                                selectedIds.value - session.id
                            } else {
                                selectedIds.value + session.id
                            }
                        } else {
                            onOpenSession(session.id, session.projectPath, session.title)
                        }
                    },
                    onSessionLongClick = { session -> selectedIds.value = selectedIds.value + session.id },
                    onSessionMenu = { session -> renameTarget.value = session },
                    activeSessionId = activeSessionId,
                )
                if (selectionMode) {
                    Row {
                        // A mixed selection counts as not all pinned, so the button pins
                        // everything; only a fully pinned selection is unpinned. The selection is
                        // cleared in both cases.
                        TextButton(onClick = {
                            if (allSelectedPinned) onUnpinSessions(selectedIds.value) else onPinSessions(selectedIds.value)
                            selectedIds.value = emptySet()
                        }) {
                            Icon(Icons.Filled.Check, contentDescription = null)
                        }
                        TextButton(onClick = { showDeleteConfirm.value = true }) {
                            // The delete button shows how many sessions are selected, and the
                            // count is confirmed again in the dialog.
                            Text(selectedIds.value.size.toString())
                        }
                    }
                }
            }
        }
        // The dialog reads selectedIds at confirm time, so it deletes exactly the set shown in its
        // count and then clears both the selection and the dialog flag.
        if (showDeleteConfirm.value) {
            DeleteSessionsDialog(
                count = selectedIds.value.size,
                onConfirm = {
                    onDeleteSessions(selectedIds.value)
                    selectedIds.value = emptySet()
                    showDeleteConfirm.value = false
                },
                onDismiss = { showDeleteConfirm.value = false },
            )
        }
        // The target is copied into a local so the confirm lambda keeps the session it was opened
        // for, even after renameTarget is reset to null.
        val session = renameTarget.value
        if (session != null) {
            RenameSessionDialog(
                initialTitle = session.title,
                onDismiss = { renameTarget.value = null },
                onConfirm = { title ->
                    onRenameSession(session.id, session.projectPath, title)
                    renameTarget.value = null
                },
            )
        }
    }

    @JvmStatic
    @Composable
    fun SessionListSection(
        sessions: List<SessionSummary>,
        query: String,
        selectedIds: Set<String>,
        selectionMode: Boolean,
        collapsedGroups: Set<String>,
        onToggleGroup: (String) -> Unit,
        onSessionClick: (SessionSummary) -> Unit,
        onSessionLongClick: (SessionSummary) -> Unit,
        onSessionMenu: (SessionSummary) -> Unit,
        activeSessionId: String,
    ) {
        // A non-blank query replaces the grouped view entirely; whitespace-only queries fall
        // through to the normal grouping.
        if (query.isNotBlank()) {
            val matches = filterSessions(query, sessions)
            // At most 50 matches are rendered. For example, 73 matches show 50 rows plus a footer
            // formatted with the shown count of 50.
            val shown = matches.take(50)
            if (matches.isEmpty()) {
                Text(
                    stringResource(2131755610),
                    modifier = Modifier.padding(16.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                Column {
                    SessionRows(
                        shown, selectedIds, selectionMode, false,
                        onSessionClick, onSessionLongClick, onSessionMenu, activeSessionId,
                    )
                    if (matches.size > shown.size) {
                        Text(
                            stringResource(2131755609, shown.size),
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            }
            // The early return keeps the pinned and project sections from also rendering under
            // search results.
            return
        }
        // Pinned and unpinned lists are both filtered from the one sorted list, so each group
        // keeps the order that sortSessions produced.
        val sorted = sortSessions(sessions)
        val pinned = sorted.filter { it.pinned }
        if (pinned.isNotEmpty()) {
            // The literal key "pinned" is shared with collapsedGroups and onToggleGroup, so the
            // caller stores collapse state under the same string.
            SectionHeader(
                stringResource(2131755597),
                "pinned" in collapsedGroups,
                { onToggleGroup("pinned") },
            )
            // AnimatedVisibility keeps the header visible and only animates the rows, so a
            // collapsed group still shows its header for toggling back.
            AnimatedVisibility(visible = "pinned" !in collapsedGroups) {
                SessionRows(
                    pinned, selectedIds, selectionMode, false,
                    onSessionClick, onSessionLongClick, onSessionMenu, activeSessionId,
                )
            }
        }
        val others = sorted.filter { !it.pinned }
        // When every session is pinned, no project groups or default label are built.
        if (others.isEmpty()) return
        val defaultLabel = stringResource(2131755601)
        Column {
            // Group by project, running sessions first within each group.
            val groups = others.groupBy { projectKey(it.projectPath) }.map { (key, items) ->
                val (running, idle) = items.partition { it.running }
                // partition is stable, so running sessions come first but keep their sorted order
                // among themselves, and so do idle ones. groupBy keeps the order in which each
                // project first appears.
                key to (running + idle)
            }
            for ((projectKeyValue, items) in groups) {
                // The "project_" prefix keeps project keys apart from the "pinned" key in the
                // shared collapsedGroups set.
                val groupKey = "project_$projectKeyValue"
                val path = projectKey(items.first().projectPath)
                // The label is the last path segment: "/work/app" gives "app", a path with no
                // slash is used whole, and a blank result such as from "/work/" falls back to the
                // default label.
                val label = path.substringAfterLast('/', path).takeIf { it.isNotBlank() } ?: defaultLabel
                ProjectHeader(label, groupKey in collapsedGroups, { onToggleGroup(groupKey) })
                AnimatedVisibility(visible = groupKey !in collapsedGroups) {
                    SessionRows(
                        items, selectedIds, selectionMode, false,
                        onSessionClick, onSessionLongClick, onSessionMenu, activeSessionId,
                    )
                }
            }
        }
    }

    @JvmStatic
    suspend fun scrollByValue(state: ScrollableState, value: Float): Float {
        // scrollBy runs inside the scroll block, so its result is captured in a local and returned
        // once the scroll finishes.
        var consumed = 0f
        // Taking MutatePriority.Default means a user drag or a higher-priority scroll can cancel
        // this one, and the value consumed up to that point is returned.
        state.scroll(MutatePriority.Default) {
            consumed = scrollBy(value)
        }
        return consumed
    }

    @JvmStatic
    fun createBorderStroke(color: Color, width: Dp) = BorderStroke(width, SolidColor(color))

    @JvmStatic
    @Composable
    fun ActionButton(
        text: () -> String,
        modifier: Modifier,
        contentDescription: String,
        iconSize: Dp,
        tint: Color = MaterialTheme.colorScheme.onSurfaceVariant,
        onCopied: () -> Unit = {},
        resetDelayMillis: Long = 2000L,
    ) {
        val clipboard = LocalClipboardManager.current
        val haptics = rememberHapticFeedbackHelper()
        // copyCount increases on every tap and keys the effect below; copiedMarker drives the
        // check icon, and a value of zero means not copied.
        val copyCount = remember { mutableIntStateOf(0) }
        val copiedMarker = remember { mutableIntStateOf(0) }
        // Each tap changes the key, which cancels the running delay and starts a new one. With
        // 2000 ms, taps at 0 s and 1.5 s keep the check shown until 3.5 s.
        LaunchedEffect(copyCount.intValue) {
            // The guard skips the first composition, where the count is still 0, so the icon
            // starts in the copy state.
            if (copyCount.intValue > 0) {
                copiedMarker.intValue = copyCount.intValue
                delay(resetDelayMillis)
                copiedMarker.intValue = 0
            }
        }
        val copied = copiedMarker.intValue != 0
        IconButton(
            onClick = {
                clipboard.setText(AnnotatedString(text()))
                haptics.confirm()
                onCopied()
                copyCount.intValue++
            },
            modifier = modifier.semantics(mergeDescendants = false) { selected = copied },
        ) {
            Icon(
                if (copied) Icons.Filled.Check else Icons.Filled.ContentCopy,
                contentDescription = contentDescription,
                modifier = Modifier.size(iconSize),
                tint = tint,
            )
        }
    }

    @JvmStatic
    @Composable
    fun <T> CrossfadeWithLabel(
        targetState: T,
        modifier: Modifier,
        animationSpec: FiniteAnimationSpec<Float>,
        label: String = "Crossfade",
        content: @Composable (T) -> Unit,
    ) {
        // updateTransition drives a transition from targetState changes; CrossfadeContent then
        // does the per-state fading.
        val transition = updateTransition(targetState, label)
        CrossfadeContent(transition, modifier, animationSpec, content = content)
    }

    @JvmStatic
    @Composable
    fun <T> CrossfadeContent(
        transition: Transition<T>,
        modifier: Modifier,
        animationSpec: FiniteAnimationSpec<Float>,
        contentKey: (T) -> Any? = { it },
        content: @Composable (T) -> Unit,
    ) {
        // Holds every state still on screen; two entries exist while one fades out and the next
        // fades in.
        val currentlyVisible = remember { mutableStateListOf<T>().apply { add(transition.currentState) } }
        // Caches one composable per visible state so its alpha animation and content stay stable
        // across recompositions.
        val contentMap = remember { mutableScatterMapOf<T, @Composable () -> Unit>() }
        // Once the transition has settled, every state except the target is dropped and the cache
        // is cleared to force a rebuild below with a single entry.
        if (transition.currentState == transition.targetState) {
            if (currentlyVisible.size != 1 || currentlyVisible[0] != transition.targetState) {
                currentlyVisible.removeAll { it != transition.targetState }
                contentMap.clear()
            }
        }
        // A new target, or a cache cleared above, rebuilds the lambdas for all visible states. An
        // existing equal entry is replaced in place, so its position in the stacking order is
        // kept.
        if (!contentMap.contains(transition.targetState)) {
            val replacingIndex = currentlyVisible.indexOfFirst { it == transition.targetState }
            if (replacingIndex == -1) {
                currentlyVisible.add(transition.targetState)
            } else {
                currentlyVisible[replacingIndex] = transition.targetState
            }
            contentMap.clear()
            for (index in 0 until currentlyVisible.size) {
                val stateForContent = currentlyVisible[index]
                // Each lambda animates to 1 only while the transition targets its own state, so
                // the outgoing content fades to 0 as the incoming one fades to 1 on the same
                // transition.
                contentMap[stateForContent] = {
                    val alpha = transition.animateFloat(transitionSpec = { animationSpec }) {
                        if (it == stateForContent) 1f else 0f
                    }
                    Box(Modifier.graphicsLayer { this.alpha = alpha.value }) {
                        content(stateForContent)
                    }
                }
            }
        }
        Box(modifier) {
            for (index in 0 until currentlyVisible.size) {
                val stateForContent = currentlyVisible[index]
                // key(stateForContent) ties each child's composition to its state rather than to
                // its list position, so removing an outgoing state does not reset the remaining
                // one.
                key(stateForContent) {
                    contentMap[stateForContent]?.invoke()
                }
            }
        }
    }

    @JvmStatic
    suspend fun animateScrollByValue(
        state: ScrollableState,
        value: Float,
        animationSpec: AnimationSpec<Float>,
    ): Float {
        // Holds the distance actually consumed so far, not the animated value, which is why the
        // final result can be less than the requested value.
        var previousValue = 0f
        state.scroll(MutatePriority.Default) {
            // Each frame scrolls by the gap between the animated value and what has been consumed.
            // With frames at 30, 70 and 100 and nothing blocked, the steps are 30, 40 and 30. If
            // an edge stops a step short, the shortfall is retried on the next frame.
            animate(0f, value, animationSpec = animationSpec) { currentValue, _ ->
                previousValue += scrollBy(currentValue - previousValue)
            }
        }
        return previousValue
    }

    @JvmStatic
    @Composable
    fun StepContentFirst(status: ServerStatus) {
        // The three step composables share one layout and differ only in name, each rendering the
        // status's text form in a settings card.
        SettingsCard {
            Text(status.toString())
        }
    }

    @JvmStatic
    @Composable
    fun StepContentSecond(status: ServerStatus) {
        SettingsCard {
            Text(status.toString())
        }
    }

    @JvmStatic
    @Composable
    fun StepContentThird(status: ServerStatus) {
        SettingsCard {
            Text(status.toString())
        }
    }

    @JvmStatic
    @Composable
    fun ConfirmationPrompt(
        checked: Boolean,
        busy: Boolean,
        onConfirm: () -> Unit,
        onCancel: () -> Unit,
    ) {
        SettingsCard {
            Row {
                // Confirm needs the box checked and no operation in progress, while cancel is only
                // blocked by busy.
                TextButton(onClick = onConfirm, enabled = checked && !busy) { Text("OK") }
                TextButton(onClick = onCancel, enabled = !busy) { Text("Cancel") }
            }
        }
    }

    @JvmStatic
    @Composable
    fun OptionRow(
        enabled: Boolean,
        selected: Boolean,
        onClick: () -> Unit,
    ) {
        SettingsCard {
            // The switch ignores the new checked value and calls onClick, so the caller decides
            // the next state from selected.
            Switch(checked = selected, onCheckedChange = { onClick() }, enabled = enabled)
        }
    }

    @JvmStatic
    @Composable
    fun ProviderSettingsCard(
        settings: ProviderSettings,
        enabled: Boolean,
        busy: Boolean,
        onOpen: () -> Unit,
        onToggle: (Boolean) -> Unit,
        onReset: () -> Unit,
    ) {
        SettingsCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(settings.toString(), Modifier.weight(1f))
                // The toggle goes disabled with the Open and Reset buttons whenever busy is true,
                // so no provider action can start mid-operation.
                Switch(checked = enabled, onCheckedChange = onToggle, enabled = !busy)
            }
            Row {
                TextButton(onClick = onOpen, enabled = !busy) { Text("Open") }
                TextButton(onClick = onReset, enabled = !busy) { Text("Reset") }
            }
        }
    }

    @JvmStatic
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun extractDebDataArchive(stream: FileInputStream, destination: File) {
        // Scans the ar container entry by entry; only the first entry named data.tar.xz is
        // unpacked, and every other member is skipped.
        ArArchiveInputStream(BufferedInputStream(stream)).use { archive ->
            var entry = archive.nextArEntry
            while (entry != null) {
                if (entry.name == "data.tar.xz") {
                    // The matching entry is read through an XZ decompressor and passed on as a tar
                    // stream to extractArchive.
                    XZCompressorInputStream(BufferedInputStream(archive)).use { data ->
                        extractArchive(data, destination)
                    }
                    // Returning here skips the throw below, so the exception only fires when no
                    // entry matched.
                    return
                }
                entry = archive.nextArEntry
            }
        }
        throw IllegalStateException("Debian package does not contain data.tar.xz")
    }

    @JvmStatic
    fun extractArchive(source: CompressorInputStream, destination: File) {
        // The destination must exist before canonicalFile is taken, so the containment checks
        // compare against a real resolved path.
        destination.mkdirs()
        val canonicalRoot = destination.canonicalFile
        val symlinks = ArrayList<Pair<File, String>>()
        TarArchiveInputStream(source).use { input ->
            var entry = input.nextTarEntry
            while (entry != null) {
                // Every entry path is canonicalized and must equal the root or sit under root plus
                // a separator. With root /data/x, an entry "../y" resolves to /data/y and is
                // rejected, and /data/xy is not accepted as a prefix match.
                val target = File(destination, entry.name).canonicalFile
                if (target.path != canonicalRoot.path &&
                    !target.path.startsWith(canonicalRoot.path + File.separator)
                ) {
                    throw IllegalArgumentException("Archive entry escapes destination: ${entry.name}")
                }
                when {
                    // Type flag 50 entries are symbolic links, as the comment below notes; type
                    // flag 49 entries are the hard links named in the error message there.
                    // Matching by type flag comes before isFile, so link entries never reach the
                    // plain-file branch.
                    entry.isDirectory -> target.mkdirs()
                    entry.linkFlag.toInt() == 50 -> {
                        // Symbolic links are resolved after all regular entries exist.
                        target.parentFile?.mkdirs()
                        // Any existing file at the link path is removed, so the later existence
                        // check sees the path as still unresolved.
                        target.delete()
                        symlinks += target to entry.linkName
                    }
                    entry.linkFlag.toInt() == 49 -> {
                        // The hard-link source is checked with the same containment rule as entry
                        // paths, so a link cannot copy from outside the destination.
                        val linkSource = File(destination, entry.linkName).canonicalFile
                        if (linkSource.path != canonicalRoot.path &&
                            !linkSource.path.startsWith(canonicalRoot.path + File.separator)
                        ) {
                            throw IllegalArgumentException("Archive hard link escapes destination: ${entry.linkName}")
                        }
                        target.parentFile?.mkdirs()
                        target.delete()
                        // If Os.link fails, the source bytes are copied instead, so the target
                        // always ends up with the source's content; an already extracted source is
                        // assumed.
                        val linked = runCatching {
                            Os.link(linkSource.absolutePath, target.absolutePath)
                        }
                        if (linked.exceptionOrNull() != null) {
                            BufferedInputStream(FileInputStream(linkSource), 8192).use { ins ->
                                BufferedOutputStream(FileOutputStream(target), 8192).use { outs ->
                                    ins.copyTo(outs, 8192)
                                }
                            }
                        }
                    }
                    entry.isFile -> {
                        target.parentFile?.mkdirs()
                        // copyTo reads the tar stream only up to the end of the current entry, so
                        // the next nextTarEntry call starts at the following header.
                        BufferedOutputStream(FileOutputStream(target), 8192).use { outs ->
                            input.copyTo(outs, 8192)
                        }
                        // The mask tests the owner, group and other execute bits. Mode 0755 sets
                        // execute for everyone, and 0644 only makes the file world-readable and
                        // owner-writable.
                        val executable = (entry.mode and 0b001_001_001) != 0
                        target.setReadable(true, false)
                        target.setWritable(true, true)
                        if (executable) {
                            target.setExecutable(true, false)
                        }
                    }
                }
                entry = input.nextTarEntry
            }
        }
        // Pending links are processed in the order of their target text, so repeated runs resolve
        // them in the same order.
        symlinks.sortWith(compareBy { it.second })
        // Links may point at other links, so resolve repeatedly.
        repeat(symlinks.size + 1) {
            // A snapshot is iterated because the list is trimmed after each pass. Links whose path
            // already exists are skipped, which includes those copied in earlier passes.
            for ((link, linkName) in symlinks.toList()) {
                if (link.exists()) continue
                // A leading slash is read relative to the extraction root, not the device root, so
                // "/usr/lib" resolves under destination.
                val resolved = if (linkName.startsWith("/")) {
                    File(destination, linkName.removePrefix("/"))
                } else {
                    File(link.parentFile, linkName)
                }.canonicalFile
                // Targets outside the root are skipped without an error and simply stay unresolved
                // through every pass.
                if (!resolved.path.startsWith(canonicalRoot.path + File.separator) &&
                    resolved.path != canonicalRoot.path
                ) {
                    continue
                }
                if (resolved.isFile) {
                    link.parentFile?.mkdirs()
                    // Links are materialized as copies, not real symlinks. The copy takes the
                    // target's execute bit, so for example a link to an executable stays runnable.
                    resolved.copyTo(link, overwrite = true)
                    link.setExecutable(resolved.canExecute(), false)
                } else if (resolved.isDirectory) {
                    // Directory targets are copied recursively, and the execute bits of the files
                    // inside are mirrored onto their copies.
                    resolved.copyRecursively(link, overwrite = true)
                    resolved.walkTopDown().forEach { file ->
                        val copy = File(link, file.relativeTo(resolved).path)
                        if (file.isFile && copy.isFile) {
                            copy.setExecutable(file.canExecute(), false)
                        }
                    }
                }
            }
            // Only links that now exist are dropped. Dangling ones stay until the passes run out
            // (one more than the starting link count, since one link can resolve per pass in a
            // chain) and are then left uncreated.
            symlinks.removeAll { it.first.exists() }
        }
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun updateJsonFile(file: File, update: JSONObject.() -> Unit): Boolean {
        file.parentFile?.mkdirs()
        // A missing or blank file starts from an empty object, while text that does not parse as
        // JSON makes the method return false without writing.
        val text = if (file.isFile) file.readText() else ""
        val json = if (text.isBlank()) {
            JSONObject()
        } else {
            runCatching { JSONObject(text) }.getOrNull()
                ?: return false
        }
        // Comparing compact renderings before and after the update skips the write when the lambda
        // changed nothing, and returns false in that case.
        val previous = json.toString()
        json.update()
        if (json.toString() == previous) return false
        // The file is written with two-space indentation and a trailing newline.
        val rendered = "${json.toString(2)}\n"
        // The content is written to a sibling temp file and renamed over the target, so readers
        // see either the old or the new file. If the rename fails, the temp file is deleted and
        // the target is written directly.
        val temporary = File(file.parentFile, "${file.name}.andcode-tmp")
        temporary.writeText(rendered)
        if (!temporary.renameTo(file)) {
            temporary.delete()
            file.writeText(rendered)
        }
        return true
    }

    @JvmStatic
    fun putEncodedString(json: JsonObjectBuilder, key: String, value: String?) {
        // A null value is handed to JsonPrimitive as is, and the stored result depends on that
        // call's null handling.
        json.put(key, JsonPrimitive(value))
    }

    @JvmStatic
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun computeSha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        BufferedInputStream(FileInputStream(file), 8192).use { input ->
            val buffer = ByteArray(8192)
            // The file is streamed in 8 KiB chunks, so large files are hashed without loading them
            // whole; read returns -1 at end of stream.
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        // Each digest byte becomes two lowercase hex digits, giving a 64-character string.
        return digest.digest().joinToString(separator = "") {
            "%02x".format(it)
        }
    }

    @JvmStatic
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun verifySha256(file: File, expected: String) {
        val actual = computeSha256(file)
        // The comparison ignores case, so uppercase expected digests match. A mismatch throws
        // IllegalArgumentException through require, naming both values.
        require(actual.equals(expected, ignoreCase = true)) {
            "SHA-256 mismatch for ${file.name}: expected $expected, got $actual"
        }
    }

    @JvmStatic
    @Composable
    fun PortInputField(pairing: Boolean, onDismiss: () -> Unit, onPair: (Int, String) -> Unit) {
        val portText = rememberSaveable { mutableStateOf("") }
        val pairingCode = rememberSaveable { mutableStateOf("") }
        // Non-numeric text gives a null port, which keeps the Pair button disabled.
        val port = portText.value.toIntOrNull()
        // Pairing is allowed only for a port in 1..65535, a code of exactly six characters and no
        // pairing already running. For example, "37099" with a six-character code enables it,
        // while "0" or a five-character code does not.
        val canPair = port != null && port in 1..65535 && pairingCode.value.length == 6 && !pairing
        AlertDialog(
            onDismissRequest = { if (!pairing) onDismiss() },
            confirmButton = {
                TextButton(
                    onClick = { if (port != null) onPair(port, pairingCode.value) },
                    enabled = canPair,
                ) { Text("Pair") }
            },
            dismissButton = {
                TextButton(onClick = onDismiss, enabled = !pairing) { Text("Cancel") }
            },
            title = { Text("Pair device") },
            text = {
                Column {
                    OutlinedTextField(
                        value = portText.value,
                        onValueChange = { portText.value = it },
                        enabled = !pairing,
                        label = { Text("Port") },
                    )
                    OutlinedTextField(
                        value = pairingCode.value,
                        onValueChange = { pairingCode.value = it },
                        enabled = !pairing,
                        label = { Text("Pairing code") },
                    )
                }
            },
        )
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @JvmStatic
    @Composable
    fun SetupStatusScreen(
        status: PermissionStatus,
        onOpenAccessibility: () -> Unit,
        onOpenNotificationAccess: () -> Unit,
        onOpenAdb: () -> Unit,
        onDismiss: () -> Unit
    ) {
        ModalBottomSheet(onDismissRequest = onDismiss) {
            Column(Modifier.padding(16.dp)) {
                Text(status.toString())
                TextButton(onClick = onOpenAccessibility) { Text("Accessibility") }
                TextButton(onClick = onOpenNotificationAccess) { Text("Notification access") }
                TextButton(onClick = onOpenAdb) { Text("ADB") }
            }
        }
    }

    @JvmStatic
    @Composable
    fun AuthMethodScreen(
        state: AuthDialogState, onSelectMethod: (String) -> Unit,
        onInputChange: (String, String) -> Unit, onApiKeyChange: (String) -> Unit,
        onSubmit: () -> Unit, onCompleteCode: (String) -> Unit,
        onLaunchBrowser: (String) -> Unit, onDismiss: () -> Unit
    ) {
        val authorization: ProviderAuthAuthorization? = state.authorization
        // Keying on the authorization URL clears the typed code whenever a new authorization
        // begins.
        val code = remember(authorization?.url) { mutableStateOf("") }
        // The browser is launched once per distinct authorization URL; recompositions with the
        // same URL do not launch it again.
        LaunchedEffect(authorization?.url) {
            authorization?.url?.let { onLaunchBrowser(it) }
        }
        // Cancel stays usable during an "auto" authorization even while busy, though an outside
        // tap is still ignored whenever busy is true.
        val canDismiss = !state.busy || authorization?.method == "auto"
        AlertDialog(
            onDismissRequest = { if (!state.busy) onDismiss() },
            confirmButton = {
                if (authorization != null) {
                    // Once an authorization exists, the confirm button submits the typed code
                    // instead of starting sign-in, and it stays disabled while the code is blank.
                    TextButton(onClick = { onCompleteCode(code.value) }, enabled = code.value.isNotBlank()) {
                        Text("Continue")
                    }
                } else {
                    TextButton(onClick = onSubmit, enabled = !state.busy) { Text("Sign in") }
                }
            },
            dismissButton = {
                TextButton(onClick = onDismiss, enabled = canDismiss) { Text("Cancel") }
            },
            title = { Text(state.toString()) },
            text = {
                Column {
                    if (authorization != null) {
                        OutlinedTextField(value = code.value, onValueChange = { code.value = it })
                    } else {
                        TextButton(onClick = { onSelectMethod("auto") }) { Text("auto") }
                        OutlinedTextField(value = state.apiKey, onValueChange = onApiKeyChange)
                        OutlinedTextField(value = state.inputs["input"].orEmpty(), onValueChange = { onInputChange("input", it) })
                    }
                }
            },
        )
    }

    @JvmStatic
    @Composable
    fun MainScreen(
        state: DevelopmentToolsState, onBack: () -> Unit, onRefresh: () -> Unit,
        onRepair: () -> Unit, onInstallFullDevelopmentTools: () -> Unit,
        onRequestDelete: () -> Unit, onDismissDelete: () -> Unit,
        onConfirmDelete: () -> Unit, onStartPairing: () -> Unit,
        onDismissPairing: () -> Unit, onPair: (Int, String) -> Unit,
        onToggleOption: (Boolean) -> Unit, onOpenTerminal: () -> Unit,
    ) {
        val status = state.status
        // Installing, repairing, deleting or refreshing all count as busy and disable every
        // mutating control below.
        val busy = status is ToolsStatus.Installing || status is ToolsStatus.Repairing ||
            status is ToolsStatus.Deleting || state.refreshing
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                    Text(state.toString(), Modifier.weight(1f))
                    IconButton(onClick = onRefresh, enabled = !busy) {
                        Icon(Icons.Filled.Refresh, contentDescription = null)
                    }
                }
            },
        ) { padding ->
            Column(
                Modifier.padding(padding).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                TextButton(onClick = onInstallFullDevelopmentTools, enabled = !busy) { Text("Install") }
                TextButton(onClick = onRepair, enabled = !busy) { Text("Repair") }
                TextButton(onClick = onStartPairing, enabled = !busy) { Text("Pair") }
                Switch(checked = busy, onCheckedChange = onToggleOption, enabled = !busy)
                // The terminal button is never disabled, so it stays usable during long
                // operations.
                TextButton(onClick = onOpenTerminal) { Text("Terminal") }
                TextButton(onClick = onRequestDelete, enabled = !busy) { Text("Delete") }
            }
        }
        // The delete confirmation and the pairing dialog are shown from state flags, so the caller
        // opens and closes them by updating state.
        if (state.showDeleteConfirm) {
            AlertDialog(
                onDismissRequest = onDismissDelete,
                confirmButton = { TextButton(onClick = onConfirmDelete) { Text("Delete") } },
                dismissButton = { TextButton(onClick = onDismissDelete) { Text("Cancel") } },
                title = { Text("Delete") },
                text = { Text("Delete?") },
            )
        }
        if (state.showPairingDialog) {
            // The dialog's own pairing flag comes from state, which locks its fields and buttons
            // while a pairing attempt runs.
            PortInputField(state.pairing, onDismissPairing, onPair)
        }
    }

    @JvmStatic
    @Composable
    fun TitleWithSubtitle(title: String, subtitle: String) {
        SettingsCard {
            Text(title, style = MaterialTheme.typography.titleMedium)
            Text(subtitle, style = MaterialTheme.typography.bodyMedium)
        }
    }

    @JvmStatic
    @Composable
    fun LabeledValueRow(label: String, value: String) {
        Row(
            Modifier.fillMaxWidth(1f).padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Equal weights split the width in half, with the label on the left and the value
            // right-aligned on the right.
            Text(label, Modifier.weight(1f, true), color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(
                value,
                Modifier.weight(1f, true),
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.End,
            )
        }
    }

    @JvmStatic
    @Composable
    fun WeightedActionRow(
        icon: ImageVector, title: String, status: String,
        ok: Boolean, onClick: () -> Unit
    ) {
        // The click area spans the whole row, and the padding sits inside it, so the touch target
        // includes the vertical spacing.
        Row(
            Modifier.fillMaxWidth(1f).clickable(onClick = onClick).padding(vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(title, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
            StatusBadge(status, ok)
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }

    @JvmStatic
    fun Modifier.withClipLayer() = graphicsLayer(clip = true)

    @JvmStatic
    fun Modifier.withClipShape(shape: Shape) = graphicsLayer(shape = shape, clip = true)

    @JvmStatic
    fun pairsToBundle(vararg pairs: Pair<String, Any?>): Bundle = Bundle(pairs.size).apply {
        // Branch order matters. Bundle is checked before Parcelable, String values fall under
        // CharSequence, and arrays are checked before Serializable because Java arrays are
        // Serializable too.
        for ((key, value) in pairs) when (value) {
            // A null value is stored through putString, so the key is present with a null value.
            null -> putString(key, null)
            is Boolean -> putBoolean(key, value)
            is Byte -> putByte(key, value)
            is Char -> putChar(key, value)
            is Double -> putDouble(key, value)
            is Float -> putFloat(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Short -> putShort(key, value)
            is Bundle -> putBundle(key, value)
            is CharSequence -> putCharSequence(key, value)
            is Parcelable -> putParcelable(key, value)
            is BooleanArray -> putBooleanArray(key, value)
            is ByteArray -> putByteArray(key, value)
            is CharArray -> putCharArray(key, value)
            is DoubleArray -> putDoubleArray(key, value)
            is FloatArray -> putFloatArray(key, value)
            is IntArray -> putIntArray(key, value)
            is LongArray -> putLongArray(key, value)
            is ShortArray -> putShortArray(key, value)
            is Array<*> -> {
                // The runtime component type picks the typed put; an Array<String> uses
                // putStringArray rather than putCharSequenceArray because String is checked first.
                val componentType = value.javaClass.componentType!!
                @Suppress("UNCHECKED_CAST")
                when {
                    Parcelable::class.java.isAssignableFrom(componentType) -> {
                        putParcelableArray(key, value as Array<Parcelable>)
                    }
                    String::class.java.isAssignableFrom(componentType) -> {
                        putStringArray(key, value as Array<String>)
                    }
                    CharSequence::class.java.isAssignableFrom(componentType) -> {
                        putCharSequenceArray(key, value as Array<CharSequence>)
                    }
                    Serializable::class.java.isAssignableFrom(componentType) -> {
                        // Arrays of other Serializable types are stored whole as one Serializable
                        // value, not element by element.
                        putSerializable(key, value as Serializable)
                    }
                    else -> {
                        val valueType = componentType.canonicalName
                        throw IllegalArgumentException(
                            "Illegal value array type $valueType for key \"$key\""
                        )
                    }
                }
            }
            is Serializable -> putSerializable(key, value)
            is IBinder -> putBinder(key, value)
            is Size -> putSize(key, value)
            is SizeF -> putSizeF(key, value)
            else -> {
                // Any type not listed above throws, naming the value's class and the key.
                val valueType = value.javaClass.canonicalName
                throw IllegalArgumentException("Illegal value type $valueType for key \"$key\"")
            }
        }
    }

    /**
     * Builds the rectangle from a corner and a size: origin (10, 20) with size 30x40 gives left
     * 10, top 20, right 40, bottom 60.
     */
    @JvmStatic
    fun toRectFromSize(origin: Offset, size: GeometrySize) = Rect(
        left = origin.x,
        top = origin.y,
        right = origin.x + size.width,
        bottom = origin.y + size.height,
    )

    // The scroll-to-end step of VisibilityDelay and refreshAfterDelay.
    /** Scrolls [state] by [distance] pixels, animated; gives the distance it consumed. */
    suspend fun awaitFloatAfterDelay(state: ScrollableState, distance: Int): Float =
        animateScrollByValue(state, distance.toFloat(), spring())
}
