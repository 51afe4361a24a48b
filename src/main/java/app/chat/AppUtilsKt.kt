@file:JvmName("AppUtilsKt")
/*
 * Holds the chat screens' helpers: pure functions that turn runtime session records into drawer
 * rows, cap and filter them, and format sizes, token counts and amounts; parsers for diff and
 * version-control output; path mapping from container paths such as /workspace onto host
 * directories; argument-list builders for the sandboxed process; and small Compose dialogs, sheets
 * and cards. Drawer data flows through buildSessionItems, then limitRecentSessions and
 * filterSessions, keeping input order throughout. Every path helper passes input through
 * normalizePath first, and resolveSafeChild is the last containment check before a host File is
 * returned. No mutable state is shared here, and the composables only read application-level
 * repositories and platform services.
 */
package app.chat

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.hardware.Camera
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.util.Log
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.paint
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.core.content.res.ResourcesCompat
import app.about.StarStatus
import app.crash.lastCrashReport
import app.icons.FeedbackIcon
import app.icons.InfoIcon
import app.icons.LinkIcon
import app.icons.RestoreIcon
import app.browser.openExternalUrl
import app.session.RuntimeSessionRef
import app.runtime2.AlreadyLatest
import app.runtime2.AutomaticRollback
import app.runtime.ErrorIcon
import app.runtime2.InstalledRuntime
import app.runtime2.OperationFailed
import app.runtime2.RollbackFailedRestored
import app.runtime2.RolledBackState
import app.runtime.SuccessIcon
import app.runtime.UpdateOutcome
import app.runtime2.UpdateSkipped
import app.runtime2.UpdatedRange
import app.runtime.WarningIcon
import app.sandbox.buildSandboxEnvironment
import app.chat2.DrawerRecentSession
import app.setup.SetupStatus
import app.status.ResultDisplay
import app.status.SessionState
import com.dalvaro.andcode.core.storage.DeviceStorage
import app.storage.matchStorageRoot
import app.storage.resolveStoragePath
import app.storage.storageBindArguments
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.OpenCodeFileChange
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeVcsInfo
import com.dalvaro.andcode.core.api.PullRequestStatus
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.PI
import kotlin.math.atan2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import kotlinx.serialization.json.encodeToStream

/**
 * Keeps the input order and produces one row per root session. Title falls back from a blank title
 * to the slug, then to the id. Time uses updated, else created. Only the first pull request status
 * per session is attached.
 */
internal fun buildSessionItems(
    allSessions: List<RuntimeSessionRef>,
    activeSessionIds: Set<String>,
    completedSessionIds: Set<String>,
    pinnedSessionIds: Set<String>,
    pendingRemoval: Set<String>,
    pullRequestStatuses: Map<String, List<PullRequestStatus>>,
    formatTime: (Long) -> String,
): List<DrawerRecentSession> {
    var visibleRootCount = 0
    return allSessions.mapNotNull { runtimeSession ->
        val session = runtimeSession.session
        // Child sessions (non-null parentId) and ids queued for removal map to null, which
        // mapNotNull drops, so they never reach the drawer.
        if (session.parentId != null || session.id in pendingRemoval) {
            null
        } else {
            val pinned = session.id in pinnedSessionIds
            if (!pinned) {
                if (visibleRootCount >= Int.MAX_VALUE) return@mapNotNull null
                visibleRootCount++
            }
            DrawerRecentSession(
                session.id,
                session.title.ifBlank { session.slug ?: session.id },
                formatTime(session.time.updated ?: session.time.created),
                session.directory,
                session.id in activeSessionIds,
                session.id in completedSessionIds,
                when {
                    // Active is tested before completed, so an id in both sets shows as RUNNING
                    // even though the completed flag passed just above is also true.
                    session.id in activeSessionIds -> SessionState.RUNNING
                    session.id in completedSessionIds -> SessionState.COMPLETED_UNREAD
                    else -> SessionState.IDLE
                },
                runtimeId = runtimeSession.runtimeId,
                agent = runtimeSession.agent,
                pullRequest = pullRequestStatuses[session.id]?.firstOrNull(),
                isPinned = pinned,
            )
        }
    }
}

/**
 * Thin wrapper so callers need no experimental opt-in. The LinkedHashMap type means entries are
 * written as a JSON object in insertion order.
 */
@OptIn(ExperimentalSerializationApi::class)
internal fun <K, V> Json.encodeMapToStream(
    serializer: KSerializer<LinkedHashMap<K, V>>,
    map: LinkedHashMap<K, V>,
    stream: BufferedOutputStream,
) {
    encodeToStream(serializer, map, stream)
}

/**
 * Opt-in wrapper for streaming decode. Malformed JSON surfaces as the serialization library's
 * exception.
 */
@OptIn(ExperimentalSerializationApi::class)
internal fun <T> Json.decodeFromBufferedStream(serializer: KSerializer<T>, stream: BufferedInputStream): T =
    decodeFromStream(serializer, stream)

/**
 * Map `+` lets the right side win, so these fixed entries override same-named keys from
 * buildSandboxEnvironment; for example, any base TERM becomes xterm-256color. The bridge path is
 * the guest side of the bind that buildProotCommand adds.
 */
internal fun buildClaudeEnv(runtime: InstalledRuntime, workspaceDir: File, homePath: String): Map<String, String> =
    buildSandboxEnvironment(runtime.commandSuite.environment(), workspaceDir, homePath) + mapOf(
        "USE_BUILTIN_RIPGREP" to "0",
        "CLAUDE_CODE_DISABLE_AUTOUPDATER" to "1",
        "IS_SANDBOX" to "1",
        "BUN_OPTIONS" to "--preload /usr/local/share/claude-setdns.js",
        "TERM" to "xterm-256color",
        "CI" to "1",
        "ANDCODE_CLAUDE_BRIDGE" to "/root/.andcode/claude-bridge",
    )

/**
 * Splits on whitespace runs and drops blank pieces from leading or trailing spaces, so an
 * all-space query returns the list unchanged. Every term must appear case-insensitively in the
 * title plus directory: "app chat" matches title "Chat" with directory "/workspace/app". Terms
 * hold no spaces, so none can span the joining space.
 */
internal fun filterSessions(query: String, sessions: List<DrawerRecentSession>): List<DrawerRecentSession> {
    val terms = query.split(Regex("\\s+")).filter { !it.isBlank() }
    if (terms.isEmpty()) return sessions
    return sessions.filter { session ->
        val haystack = "${session.title} ${session.directory ?: ""}"
        terms.all { haystack.contains(it, ignoreCase = true) }
    }
}

/**
 * Uses binary units, where 1073741824 is 1024³ and 1048576 is 1024². 1610612736 bytes gives "1.5
 * GB", and 524288000 gives "500 MB". No locale is passed, so the decimal separator follows the
 * device default.
 */
internal fun formatSizeGbOrMb(bytes: Long): String {
    val size = bytes.toDouble()
    val gigabytes = size / 1073741824.0
    return if (gigabytes >= 1.0) {
        String.format("%.1f GB", gigabytes)
    } else {
        String.format("%.0f MB", size / 1048576.0)
    }
}

/**
 * Under 1024 the raw byte count is printed, e.g. "512 B". Otherwise the loop runs at least once,
 * so unitIndex ends between 0 and 3. For example, 1536 becomes "1.5 KB". The index cap stops at
 * TB, so 5·1024⁵ bytes prints "5120.0 TB".
 */
internal fun formatFileSize(bytes: Long): String {
    if (bytes < 1024L) {
        return "$bytes B"
    }
    val units = arrayOf("KB", "MB", "GB", "TB")
    var size = bytes.toDouble()
    var unitIndex = -1
    // unitIndex starts at -1 so the first division lands on KB. The cap of 3 keeps the index
    // inside the four-entry array.
    while (size >= 1024.0 && unitIndex < 3) {
        size /= 1024.0
        unitIndex++
    }
    return String.format(Locale.US, "%.1f %s", size, units[unitIndex])
}

/**
 * 999 gives "999", 1500 gives "1.5k" and 2500000 gives "2.5M". Rounding happens after the range
 * test, so 999950 prints "1000.0k". Negative counts fall in the first branch and print raw.
 */
internal fun formatTokenCount(count: Long): String = when {
    count < 1000L -> count.toString()
    count < 1000000L -> String.format(Locale.US, "%.1fk", count / 1000.0)
    else -> String.format(Locale.US, "%.1fM", count / 1000000.0)
}

/**
 * Indonesian symbols use dots for grouping and a comma for decimals: 1234567.0 gives "Rp1.234.567"
 * and 12.5 gives "Rp12,5". The negated comparison also sends negative amounts and NaN to the
 * fractional pattern.
 */
internal fun formatRupiah(amount: Double): String {
    val symbols = DecimalFormatSymbols(Locale("id", "ID"))
    // Fractional digits only for small non-zero amounts
    val pattern = if (!(amount >= 100.0) && amount != 0.0) "#,##0.##" else "#,##0"
    return "Rp" + DecimalFormat(pattern, symbols).format(amount)
}

/**
 * Uses the legacy Camera API. A negative request means no preference and selects the first
 * back-facing camera. A non-negative request is returned only if it is in range.
 */
internal fun findCameraId(requestedId: Int): Int {
    val numberOfCameras: Int = Camera.getNumberOfCameras()
    // With no cameras the answer is -1 whatever was requested.
    if (numberOfCameras == 0) {
        Log.w("g3.M4", "No cameras!")
        return -1
    }
    var cameraId = requestedId
    val explicitRequest = cameraId >= 0
    if (!explicitRequest) {
        // Pick the first back-facing camera
        cameraId = 0
        while (cameraId < numberOfCameras) {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(cameraId, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break
            }
            cameraId++
        }
    }
    if (cameraId < numberOfCameras) return cameraId
    // Reached when cameraId ran past the count. An explicit out-of-range id, such as 5 with 2
    // cameras, yields -1. A scan that found no back camera, such as two front cameras, falls back
    // to 0.
    return if (explicitRequest) -1 else 0
}

/**
 * Resolves against the context's theme, so theme attribute references inside the color list are
 * applied.
 */
internal fun loadColorStateListCompat(context: Context, @ColorRes id: Int): ColorStateList? {
    return ResourcesCompat.getColorStateList(context.resources, id, context.theme)
}

/**
 * Goes through the AppCompat loader rather than Resources directly, so vector drawables also load
 * on older platform levels.
 */
internal fun loadDrawable(context: Context, @DrawableRes id: Int): Drawable? {
    return AppCompatResources.getDrawable(context, id)
}

/**
 * Each -b takes one argument: a bare path binds that same path inside the guest, and host:guest
 * binds the host directory onto the guest path. Storage binds are appended before -w, so the
 * working directory flag comes last. Calling this creates the bridge directory on disk as a side
 * effect.
 */
internal fun buildProotCommand(runtime: InstalledRuntime, workspaceDir: File, workingDir: String): List<String> =
    buildList {
        add(runtime.commandSuite.prootExecutable.absolutePath)
        add("--kill-on-exit")
        add("--link2symlink")
        add("-0")
        add("-r")
        add(runtime.rootfs.absolutePath)
        add("-b")
        add("/dev")
        add("-b")
        add("/proc")
        add("-b")
        add("/sys")
        add("-b")
        add("/system")
        add("-b")
        add(workspaceDir.absolutePath + ":/workspace")
        // The bridge directory sits beside the workspace on the host. It is created on every call
        // so the bind source exists before launch. If it already exists, mkdirs simply does
        // nothing.
        val bridgeDir = File(workspaceDir.parentFile, "claude-bridge")
        bridgeDir.mkdirs()
        add("-b")
        add(bridgeDir.absolutePath + ":/root/.andcode/claude-bridge")
        addAll(storageBindArguments())
        add("-w")
        add(workingDir)
    }

internal fun openUrl(context: Context, url: String?) {
    if (url != null) openExternalUrl(context, url)
}

/**
 * Splits a unified diff into one entry per "diff --git" section. Lines before the first header are
 * discarded. The same path fills both path slots, and the status is always "modified".
 */
internal fun parseDiffFiles(diffBody: String): List<OpenCodeFileChange> {
    if (diffBody.isBlank()) return emptyList()

    val segments = ArrayList<OpenCodeFileChange>()
    var currentPath: String? = null
    val sectionLines = StringBuilder()

    // Does nothing until a path has been seen. After emitting, it clears the buffer so the next
    // section starts empty.
    fun flushSection() {
        val path = currentPath ?: return
        val patch = sectionLines.toString()
        // The "+++" and "---" file headers are excluded. A section with "+++ b/x", "+a", "-b",
        // "+c" counts 2 additions and 1 deletion.
        val additions = patch.lineSequence().count { it.startsWith("+") && !it.startsWith("+++") }
        val deletions = patch.lineSequence().count { it.startsWith("-") && !it.startsWith("---") }
        segments += OpenCodeFileChange(
            path,
            path,
            patch,
            additions,
            deletions,
            additions,
            deletions,
            "modified",
        )
        sectionLines.setLength(0)
    }

    diffBody.lineSequence().forEach { line ->
        if (line.startsWith("diff --git ")) {
            flushSection()
            // A header without " b/" yields null, so that section's lines are skipped until the
            // next header.
            currentPath = line.substringAfter(" b/", "").trim().ifEmpty { null }
        }
        if (currentPath != null) {
            sectionLines.append(line).append('\n')
        }
    }
    // The last section has no following header, so it is emitted here.
    flushSection()
    return segments
}

/**
 * Reads the first two non-blank lines. A first line of "HEAD", which is what a detached checkout
 * prints, gives a null branch. The repository is the text after the last slash:
 * "git@host:org/repo.git" gives "repo.git". A line ending in "/" gives null.
 */
internal fun parseVcsInfo(output: String): OpenCodeVcsInfo {
    val lines = output.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.toList()
    val branch = lines.firstOrNull()?.takeIf { it != "HEAD" }
    val repository = lines.getOrNull(1)?.let {
        it.substringAfterLast('/').takeIf { value -> value.isNotEmpty() }
    }
    return OpenCodeVcsInfo(branch, repository)
}

/**
 * Strips trailing slashes and returns the whole remaining path, not a last segment:
 * "/workspace/app/" gives "/workspace/app". Null, blank, "/root" and "/workspace" all give "".
 */
internal fun String?.extractFolderName(): String =
    this?.trimEnd('/')?.takeIf { it.isNotBlank() && it != "/root" && it != WORKSPACE_ROOT }.orEmpty()

/**
 * Counts every message whose role is not "user" in any letter case. Returns null when none carry
 * tokens. Messages with a cost but no tokens still add to the cost. Missing cache figures count as
 * 0, and cost stays null when none is reported, so unknown differs from zero.
 */
internal fun aggregateTokenUsage(messages: List<OpenCodeMessage>): SessionUsage? {
    val records = messages.filter { !it.info.role.equals("user", ignoreCase = true) }
    val usages = records.mapNotNull { it.info.tokens }
    if (usages.isEmpty()) return null
    val costs = records.mapNotNull { it.info.cost }
    return SessionUsage(
        usages.sumOf { it.input },
        usages.sumOf { it.output },
        usages.sumOf { it.reasoning },
        usages.sumOf { it.cache?.read ?: 0L },
        usages.sumOf { it.cache?.write ?: 0L },
        costs.takeIf { it.isNotEmpty() }?.sum(),
    )
}

/**
 * Buttons use the platform OK and Cancel strings, and back or outside taps call onDismiss. The
 * dialog stays while composed, so the caller must stop showing it from both callbacks.
 */
@Composable
internal fun ConfirmDialog(
    @StringRes titleRes: Int,
    @StringRes messageRes: Int,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) { Text(stringResource(android.R.string.ok)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.cancel)) }
        },
        title = { Text(stringResource(titleRes)) },
        text = { Text(stringResource(messageRes)) },
    )
}

/**
 * Medium-weight label in the theme's secondary text color.
 */
@Composable
internal fun SectionLabel(text: String) {
    Text(
        text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.Medium,
        style = MaterialTheme.typography.labelLarge,
    )
}

/**
 * The sheet shows a short plain listing, while Copy puts a fuller Markdown report on the
 * clipboard. Heap figures are re-read on every recomposition. StatFs is remembered, so the storage
 * figures reflect the moment of first composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DiagnosticsDialog(
    onDismiss: () -> Unit,
    connectionStatus: String,
    runtimeStatus: String,
) {
    val clipboardManager = LocalClipboardManager.current
    val runtime = Runtime.getRuntime()
    // Integer division truncates to whole MiB, so 268435455 bytes shows 255MB.
    val totalMemoryMb = runtime.totalMemory() / (1024L * 1024L)
    val freeMemoryMb = runtime.freeMemory() / (1024L * 1024L)
    val maxMemoryMb = runtime.maxMemory() / (1024L * 1024L)
    val statFs = remember { StatFs(Environment.getDataDirectory().path) }
    val availableBytes = statFs.availableBytes
    val totalBytes = statFs.totalBytes
    val context = LocalContext.current
    val lastCrash: String? = remember { lastCrashReport(context) }
    // With manufacturer "acme" and model "Phone 2" this gives "Acme Phone 2". A model already
    // starting with the manufacturer in any case, such as "ACME Phone 2", is used alone. A blank
    // model falls back to the manufacturer, then to "Unknown".
    val deviceName = remember {
        val manufacturer = Build.MANUFACTURER.orEmpty()
        val model = Build.MODEL.orEmpty()
        when {
            model.isBlank() -> manufacturer.ifBlank { "Unknown" }
            manufacturer.isBlank() || model.startsWith(manufacturer, ignoreCase = true) -> model
            else -> "${manufacturer.replaceFirstChar { char -> char.uppercaseChar() }} $model"
        }
    }
    val osName = "${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
    // Resolved during composition because stringResource cannot be called inside the
    // non-composable onClick lambda.
    val copiedMessage = stringResource(2131755568)
    // The report is rebuilt on each recomposition. The crash text sits in a fenced block so it
    // pastes verbatim.
    val report = buildString {
        appendLine("# AndCode Diagnostics")
        appendLine()
        appendLine("## App")
        appendLine("- Version: 1.0.4")
        appendLine("- Build type: release")
        appendLine()
        appendLine("## Device")
        appendLine("- Model: $deviceName")
        appendLine("- Android: $osName")
        appendLine()
        appendLine("## Connection")
        appendLine("- Status: $connectionStatus")
        appendLine("- Runtime: $runtimeStatus")
        appendLine()
        appendLine("## Memory")
        appendLine("- Total: ${totalMemoryMb}MB")
        appendLine("- Free: ${freeMemoryMb}MB")
        appendLine("- Max: ${maxMemoryMb}MB")
        appendLine()
        appendLine("## Storage")
        appendLine("- Available: ${formatSizeGbOrMb(availableBytes)}")
        appendLine("- Total: ${formatSizeGbOrMb(totalBytes)}")
        if (lastCrash != null) {
            appendLine()
            appendLine("## Last crash")
            appendLine("```")
            appendLine(lastCrash)
            appendLine("```")
        }
    }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("Model: $deviceName")
            Text("Android: $osName")
            Text("Status: $connectionStatus")
            Text("Runtime: $runtimeStatus")
            Text("Memory: ${totalMemoryMb}MB total | ${freeMemoryMb}MB free | ${maxMemoryMb}MB max")
            Text("Storage: ${formatSizeGbOrMb(availableBytes)} available / ${formatSizeGbOrMb(totalBytes)} total")
            Text("Last crash: ${lastCrash ?: "No crash log found"}")
            TextButton(
                onClick = {
                    clipboardManager.setText(AnnotatedString(report))
                    Toast.makeText(context, copiedMessage, Toast.LENGTH_SHORT).show()
                },
            ) {
                Text("Copy")
            }
            TextButton(onClick = onDismiss) {
                Text("Close")
            }
        }
    }
}

/**
 * While isStarring, only Later is disabled and the title changes; Star stays clickable. A null
 * starCount switches to the generic message.
 */
@Composable
internal fun RatingPrompt(
    starCount: Int?,
    isStarring: Boolean,
    onStar: () -> Unit,
    onLater: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onLater,
        confirmButton = {
            TextButton(onClick = onStar) { Text("Star") }
        },
        dismissButton = {
            TextButton(onClick = onLater, enabled = !isStarring) { Text("Later") }
        },
        icon = { Icon(Icons.Filled.Star, contentDescription = null) },
        title = { Text(if (isStarring) "Starring…" else "Rate AndCode") },
        text = {
            Text(if (starCount != null) "$starCount people have starred AndCode." else "Star AndCode on GitHub.")
        },
    )
}

/**
 * Emits its children straight into the caller's layout with no container of its own, so it relies
 * on UsageDialog's Column for vertical stacking.
 */
@Composable
internal fun ActionSheet(
    isStarred: Boolean,
    onStar: () -> Unit,
    onOpenLink: () -> Unit,
    onSendFeedback: () -> Unit,
    onShowInfo: () -> Unit,
) {
    Button(onClick = onStar, modifier = Modifier.fillMaxWidth()) {
        Text(if (isStarred) "Starred" else "Star")
    }
    ClickableRow(LinkIcon, stringResource(2131755679), onOpenLink)
    ClickableRow(FeedbackIcon, stringResource(2131755675), onSendFeedback)
    ClickableRow(InfoIcon, stringResource(2131755676), onShowInfo)
}

@Composable
internal fun UsageCard(state: StarStatus) {
    Text(
        stringResource(2131755693),
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleLarge,
    )
    // Only an explicit true counts as starred; null and false both show the second string.
    val isStarredText: String =
        if (state.starred == true) stringResource(2131755690) else stringResource(2131755691)
    Text(
        isStarredText,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
    // The count line is left out entirely when no count is known.
    state.stargazersCount?.let { count ->
        Text(
            stringResource(2131755682, count),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun UsageDialog(
    state: StarStatus,
    appVersion: String,
    onDismiss: () -> Unit,
    onStar: () -> Unit,
    onOpenLink: () -> Unit,
    onSendFeedback: () -> Unit,
    onShowInfo: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            UsageCard(state)
            // Collapses a null starred state to false before passing it on.
            ActionSheet(state.starred == true, onStar, onOpenLink, onSendFeedback, onShowInfo)
            LabeledValue(appVersion)
        }
    }
}

/**
 * The cast throws unless the application context is the app's own application class. The refresh
 * runs once each time the sheet enters composition. Collecting status as state makes the sheet
 * recompose when the repository emits.
 */
@Composable
internal fun AboutSheet(appVersion: String, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val application = context.applicationContext as AndCodeApplication
    val starStatus by application.caldaLinChecker.snapshot.collectAsState()
    LaunchedEffect(Unit) {
        application.caldaLinChecker.refresh()
    }
    UsageDialog(
        starStatus,
        appVersion,
        onDismiss,
        { application.caldaLinChecker.star(context) },
        { openUrl(context, "https://andcode.example") },
        { openUrl(context, "https://andcode.example/feedback") },
        { openUrl(context, "https://andcode.example/about") },
    )
}

/**
 * The Layout has no children and takes the minimum constraints. The paint modifier raises those
 * minimums to the painter's intrinsic size, so the image measures to its intrinsic size unless the
 * modifier fixes one. clipToBounds keeps cropped or scaled drawing inside the bounds. A null
 * description adds no semantics, which leaves the image decorative.
 */
@Composable
internal fun PainterImage(
    painter: Painter,
    contentDescription: String?,
    modifier: Modifier,
    alignment: Alignment = Alignment.Center,
    contentScale: ContentScale = ContentScale.Fit,
    alpha: Float = 1.0f,
    colorFilter: ColorFilter? = null,
) {
    val semanticsModifier = if (contentDescription != null) {
        Modifier.semantics {
            this.contentDescription = contentDescription
            role = Role.Image
        }
    } else {
        Modifier
    }
    Layout(
        modifier = modifier
            .then(semanticsModifier)
            .clipToBounds()
            .paint(
                painter,
                alignment = alignment,
                contentScale = contentScale,
                alpha = alpha,
                colorFilter = colorFilter,
            ),
    ) { _, constraints ->
        layout(constraints.minWidth, constraints.minHeight) {}
    }
}

@Composable
internal fun BitmapImage(
    bitmap: ImageBitmap,
    contentDescription: String?,
    modifier: Modifier,
    contentScale: ContentScale,
) {
    // Keyed on the bitmap, so a new painter is created only when a different bitmap is passed. It
    // draws the whole bitmap with low filtering.
    val painter = remember(bitmap) {
        BitmapPainter(bitmap, IntOffset.Zero, IntSize(bitmap.width, bitmap.height), FilterQuality.Low)
    }
    PainterImage(painter, contentDescription, modifier, Alignment.Center, contentScale, 1.0f, null)
}

@Composable
internal fun ConfirmActionDialog(
    @StringRes titleRes: Int,
    @StringRes messageRes: Int,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The caller removes the dialog from composition in both callbacks; OK and Cancel come from
    // the platform strings.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) { Text(stringResource(android.R.string.ok)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.cancel)) }
        },
        title = { Text(stringResource(titleRes)) },
        text = { Text(stringResource(messageRes)) },
    )
}

@Composable
internal fun UpdateResultCard(result: UpdateOutcome) {
    // Only OperationFailed is flagged as an error. Its raw error text is shown as the message and
    // rendered monospace. The other outcomes build localized messages from their version
    // arguments.
    val display = when (result) {
        is UpdateSkipped -> ResultDisplay(
            SuccessIcon,
            stringResource(2131756557),
            stringResource(2131755535, result.version),
            false,
        )
        // AlreadyLatest is UpdateSkipped's other name (this version is installed already).
        is AlreadyLatest -> ResultDisplay(SuccessIcon, stringResource(2131756557), stringResource(2131755535, result.version), false)
        is UpdatedRange -> ResultDisplay(
            SuccessIcon,
            stringResource(2131756558),
            stringResource(2131756595, result.fromVersion, result.toVersion),
            false,
        )
        is AutomaticRollback -> ResultDisplay(
            WarningIcon,
            stringResource(2131755205),
            stringResource(2131755204, result.restoredVersion, result.failedVersion, result.reason),
            false,
        )
        is RolledBackState -> ResultDisplay(
            RestoreIcon,
            stringResource(2131756178),
            stringResource(2131756595, result.fromVersion, result.toVersion),
            false,
        )
        is RollbackFailedRestored -> ResultDisplay(
            WarningIcon,
            stringResource(2131756177),
            stringResource(2131756176, result.restoredVersion, result.attemptedVersion, result.reason),
            false,
        )
        is OperationFailed -> ResultDisplay(
            ErrorIcon,
            stringResource(2131756014, result.operation),
            result.error,
            true,
        )
    }
    // Makes the title and message selectable, so the user can copy an error text.
    SelectionContainer {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Icon(display.icon, contentDescription = null)
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(display.title, style = MaterialTheme.typography.titleMedium)
                Text(
                    display.message,
                    fontFamily = if (display.isError) FontFamily.Monospace else null,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

@Composable
internal fun SetupStatusCard(status: SetupStatus) {
    SelectionContainer {
        // Shows the status object's toString as selectable text.
        Text(status.toString())
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TitleBar(
    title: String,
    onBack: () -> Unit,
    titleWeight: FontWeight? = null,
    actions: @Composable RowScope.() -> Unit = {},
    snackbarHost: @Composable () -> Unit = {},
    floatingActionButton: @Composable () -> Unit = {},
    content: @Composable (PaddingValues) -> Unit,
) {
    // imePadding lifts the scaffold above the keyboard. The content lambda receives the scaffold's
    // inner padding and must apply it itself. The auto-mirrored arrow flips in right-to-left
    // layouts.
    Scaffold(
        modifier = Modifier.imePadding(),
        topBar = {
            TopAppBar(
                title = { Text(title, fontWeight = titleWeight) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
                actions = actions,
            )
        },
        snackbarHost = snackbarHost,
        floatingActionButton = floatingActionButton,
        content = content,
    )
}

@Composable
internal fun ClickableRow(icon: ImageVector, label: String, onClick: () -> Unit) {
    // The icon has no description, so accessibility services read only the label.
    TextButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Icon(icon, contentDescription = null)
        Spacer(Modifier.width(12.dp))
        Text(label)
    }
}

@Composable
internal fun LabeledValue(value: String) {
    // A fixed resource label sits at the start and the value at the far end.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            stringResource(2131755695),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            value,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

// Angle of the offset in degrees; zero for the origin
internal fun offsetAngleDegrees(offset: Offset): Float =
    if (offset.x != 0f || offset.y != 0f) -atan2(offset.x, offset.y) * 180f / PI.toFloat() else 0f

/**
 * Suspends until the flow emits a set containing the id and returns true. A timeout returns false.
 * If the flow completes without the id, first throws NoSuchElementException instead.
 */
internal suspend fun waitForSession(sessionIds: Flow<Set<String>>, sessionId: String, timeoutMillis: Long): Boolean =
    withTimeoutOrNull(timeoutMillis) {
        sessionIds.first { sessionId in it }
        true
    } ?: false

// Pinned sessions are always kept; at most 25 others
internal fun limitRecentSessions(sessions: List<DrawerRecentSession>): List<DrawerRecentSession> {
    // Only unpinned rows advance the counter, so order is kept and pinned rows pass even after 25
    // unpinned ones. Thirty unpinned rows followed by 2 pinned give 27 rows.
    var unpinnedCount = 0
    return sessions.filter { session ->
        if (session.isPinned) {
            true
        } else if (unpinnedCount < 25) {
            unpinnedCount++
            true
        } else {
            false
        }
    }
}

/**
 * Averages only pointers that are down both now and at the previous event, so a finger just
 * landing or lifting does not shift the point. Pointers at (0,0) and (10,20) give (5,10). With
 * none, Offset.Unspecified is returned.
 */
internal fun pointerCentroid(event: PointerEvent, useCurrent: Boolean): Offset {
    val changes = event.changes
    var centroid = Offset.Zero
    var centroidWeight = 0
    for (index in 0 until changes.size) {
        val change = changes[index]
        if (change.pressed && change.previousPressed) {
            // useCurrent picks current or previous positions, so two calls on one event give the
            // before and after centroids of the same pointer set.
            centroid += if (useCurrent) change.position else change.previousPosition
            centroidWeight++
        }
    }
    return if (centroidWeight == 0) Offset.Unspecified else centroid / centroidWeight.toFloat()
}

/**
 * Uses the same pointer filter as pointerCentroid. Pointers at (0,0) and (6,8) have centroid (3,4)
 * and distances 5 and 5, so the result is 5. A single pointer gives 0.
 */
internal fun averageDistanceToCentroid(event: PointerEvent, useCurrent: Boolean): Float {
    val centroid = pointerCentroid(event, useCurrent)
    // An unspecified centroid means no qualifying pointers. Returning early avoids dividing by
    // zero below, because the same filter then finds at least one pointer.
    if (centroid == Offset.Unspecified) {
        return 0f
    }
    val changes = event.changes
    var distanceSum = 0f
    var distanceWeight = 0
    for (index in 0 until changes.size) {
        val change = changes[index]
        if (change.pressed && change.previousPressed) {
            val position = if (useCurrent) change.position else change.previousPosition
            distanceSum += (position - centroid).getDistance()
            distanceWeight++
        }
    }
    return distanceSum / distanceWeight
}

/**
 * Builds on the full sandbox launch list, then appends the executable. Without a PTY, arguments
 * are passed as separate list items with no quoting.
 */
internal fun buildClaudeCommand(
    runtime: InstalledRuntime,
    workspaceDir: File,
    workingDir: String,
    arguments: List<String>,
    usePty: Boolean,
): List<String> = buildList {
    addAll(buildProotCommand(runtime, workspaceDir, workingDir))
    if (usePty) {
        // Run under script(1) so the process gets a pseudo terminal
        add("/usr/bin/script")
        // These are util-linux script flags: -q quiet, -e return the child's exit code, -f flush
        // output, -c command. The typescript file argument is /dev/null, so no transcript is kept.
        add("-qefc")
        // script -c takes a single shell command string, so each argument is single-quoted to
        // survive word splitting intact.
        add((listOf("/usr/bin/claude") + arguments.map(::shellQuote)).joinToString(" "))
        add("/dev/null")
    } else {
        add("/usr/bin/claude")
        addAll(arguments)
    }
}

/**
 * Wraps the argument in single quotes and turns each quote into '\'' (close, escaped quote,
 * reopen). "it's" becomes 'it'\''s', and an empty argument becomes ''.
 */
private fun shellQuote(argument: String): String =
    "'" + argument.replace("'", "'\\''") + "'"

/**
 * Null context means 3 lines. Diffing against HEAD covers both staged and unstaged changes to
 * tracked files. --no-color keeps lines starting with bare + and -, which is the form
 * parseDiffFiles counts.
 */
internal fun buildGitDiffCommand(contextLines: Int?): String {
    val lines = contextLines ?: 3
    return "git --no-pager diff --no-color -U$lines HEAD"
}

/** The app's version, shown from the settings page's version row (settings2/SettingsScreenContent). */
@Composable
fun UpdateDialog(appVersion: String, onDismiss: () -> Any?) {
    AlertDialog(
        onDismissRequest = { onDismiss() },
        confirmButton = { TextButton(onClick = { onDismiss() }) { Text(stringResource(com.dalvaro.andcode.R.string.ok)) } },
        title = { Text(stringResource(com.dalvaro.andcode.R.string.settings_screen_update)) },
        text = { Text(stringResource(com.dalvaro.andcode.R.string.settings_screen_version, appVersion)) },
    )
}
