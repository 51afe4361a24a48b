/*
 * Keeps a per-runtime server password on disk, checks workspace files before an edit, parses JSON
 * rate-limit and message payloads, and starts the local runtime foreground service. A password
 * read goes through serverPassword. It prefers the stored file and adopts a leftover
 * "server-password.pending" file only when nothing is pending in memory; otherwise it generates
 * and stores a new password. savePassword and discardPendingPassword clear the pending state under
 * the same object lock. An edit calls resolveEditableFile and then readEditableBytes, and both
 * report problems as FileEditException through fail. parseRateLimits builds its snapshot through
 * parseRateLimit, parseRateLimitWindow and resetEpochSeconds.
 */
package app.runtime2

import android.content.Context
import android.content.Intent
import android.util.Log
import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import editing.editableTextError
import java.io.File
import java.io.IOException
import java.security.SecureRandom
import java.time.Instant
import java.time.OffsetDateTime
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull
import app.agent.Agent
import app.project.ErrorCode as FileEditError
import app.project.WorkspaceException as FileEditException
import model.RateLimit
import model.RateLimitSnapshot
import model.RateLimitWindow

/**
 * Claude Code user-facing messages, the stored server password and the
 * workspace file checks used before an edit.
 *
 * The server password is written atomically (temp file, then rename) and a
 * new one is generated from 32 SecureRandom bytes.
 */
object ClaudeCodeAuth : AgentMessages {

    /** A video's frame times and frame file names (frameSampleTimes, frameFileName), as the attachment importer calls them. */
    fun sampleTimestamps(duration: Long): List<Long> = frameSampleTimes(duration)
    fun frameFileName(index: Int, videoName: String): String = app.runtime2.frameFileName(index, videoName)

    /** Starts the local runtime service with [action] and the default extras (the settings actions' name). */
    fun startRuntimeServiceDefault(context: Context, action: String): Boolean = startRuntimeService(context, action)

    /** Password that is still pending in memory; while set, a pending file on disk is not adopted. */
    @Volatile
    var pendingPassword: String? = null

    /**
     * Returns the current password, creating one if needed. For example, with pendingPassword null
     * and a pending file holding "abc", the fast path is skipped; inside the lock "abc" is written
     * to server-password, the pending file is deleted and "abc" is returned. With pendingPassword
     * set, the pending file is ignored.
     */
    fun serverPassword(runtimeDirectory: File): String {
        val passwordFile = File(runtimeDirectory, "server-password")
        // Lock-free fast path, taken unless an unadopted pending file exists with nothing pending
        // in memory.
        if (pendingPassword != null || !File(runtimeDirectory, "server-password.pending").exists()) {
            val stored = readTrimmedText(passwordFile)
            if (stored != null) return stored
        }
        // Callers that miss the fast path re-check under the lock, so a second caller reads the
        // file the first one wrote instead of generating another password.
        return synchronized(this) {
            var password: String? = null
            if (pendingPassword == null) {
                // Adopt a password that was left pending on disk.
                val pending = readTrimmedText(File(runtimeDirectory, "server-password.pending"))
                if (pending != null) {
                    writeAtomically(runtimeDirectory, "server-password", pending)
                    File(runtimeDirectory, "server-password.pending").delete()
                    password = pending
                }
            }
            // Fallback order: the adopted pending value, then the stored file, then a freshly
            // generated password that is written before it is returned.
            password
                ?: readTrimmedText(passwordFile)
                ?: generatePassword().also { writeAtomically(runtimeDirectory, "server-password", it) }
        }
    }

    /**
     * Drops both pending copies, so later reads use the stored server-password file again.
     */
    fun discardPendingPassword(runtimeDirectory: File) {
        synchronized(this) {
            File(runtimeDirectory, "server-password.pending").delete()
            pendingPassword = null
        }
    }

    /**
     * Makes password current and deletes the pending file, so a later serverPassword cannot adopt
     * an older pending value over it.
     */
    fun savePassword(runtimeDirectory: File, password: String) {
        synchronized(this) {
            writeAtomically(runtimeDirectory, "server-password", password)
            File(runtimeDirectory, "server-password.pending").delete()
            pendingPassword = null
        }
    }

    /** Resolves [relativePath] inside [workspace] and checks that it is a small, writable file. */
    fun resolveEditableFile(workspace: File, relativePath: String): File {
        val root = runCatching { workspace.canonicalFile }.getOrNull()
        val file = if (root != null) {
            // Canonical paths resolve ".." and symlinks before the prefix test. Appending the
            // separator rejects a sibling such as /w2 for root /w, and also rejects the root
            // itself. A path that cannot be canonicalized counts as outside.
            runCatching { File(root, relativePath).canonicalFile }.getOrNull()
                ?.takeIf { it.path.startsWith(root.path + File.separator) }
        } else {
            null
        }
        // The checks run in this order, so a missing path outside the workspace reports
        // OUTSIDE_WORKSPACE rather than NOT_FOUND.
        if (file == null) {
            fail(FileEditError.OUTSIDE_WORKSPACE, "$relativePath is outside the workspace")
        }
        if (!file.isFile) {
            fail(FileEditError.NOT_FOUND, "$relativePath is not a file")
        }
        // The limit is 256 KiB; a file of 262,145 bytes or more is rejected.
        if (file.length() > 262_144L) {
            fail(FileEditError.TOO_LARGE, "${file.name} is too large to edit")
        }
        if (!file.canWrite()) {
            fail(FileEditError.READ_ONLY, "${file.name} is read-only")
        }
        return file
    }

    /**
     * The Nothing return type lets the compiler treat file as non-null after the check above.
     */
    fun fail(code: FileEditError, message: String): Nothing =
        throw FileEditException(code, message, null)

    override fun installFailed(): String = "Claude Code installation failed"

    override fun signInExited(exitCode: Int): String =
        "Claude Code sign-in stopped (exit code $exitCode)"

    override fun signInTimedOut(): String =
        "Claude Code did not confirm the sign-in in time. Sign in again."

    override fun signInStartFailed(): String = "Could not start Claude Code sign-in"

    override fun updateFailed(): String = "Claude Code update failed"

    override fun signInIncomplete(): String = "Sign-in did not complete"

    override fun codeRejected(): String =
        "Claude Code did not accept the code. Sign in again and paste the new code."

    override fun codeSubmitFailed(): String = "Could not submit the code"

    override fun signedOut(): String =
        "Claude Code is signed out. Sign in from Settings, in the Claude Code section."

    override fun linuxEnvironmentMissing(): String = "The Linux environment is not installed yet"

    /**
     * The reason wins over the exit code. With reason null and exit code 137 the detail is "exit
     * code 137"; with both null it is "process exited".
     */
    override fun turnStopped(exitCode: Int?, reason: String?): String {
        val detail = reason ?: exitCode?.let { "exit code $it" } ?: "process exited"
        return "Claude Code stopped before finishing the turn ($detail)"
    }
}

/**
 * Accepts both numeric and quoted numeric content; anything that does not parse as a Long gives
 * null.
 */
fun longField(source: JsonObject, key: String): Long? =
    (source[key] as? JsonPrimitive)?.contentOrNull?.toLongOrNull()

/**
 * Strips trailing slashes: "/a/b//" becomes "/a/b", while "///" and "" both become "/".
 */
fun normalizeDirectory(directory: String): String {
    val trimmed = directory.trimEnd('/')
    return if (trimmed.isEmpty()) "/" else trimmed
}

/**
 * The keyed map is tried first, and each key serves as the default limit id. The single form is
 * used only when no keyed entry parsed, even if the map was present. The result is null when
 * neither form yields a limit.
 */
fun parseRateLimits(body: JsonObject): RateLimitSnapshot? {
    val fetchedAt = System.currentTimeMillis()
    val limits = ArrayList<RateLimit>()
    val byLimitId = body["rateLimitsByLimitId"] as? JsonObject
    if (byLimitId != null && byLimitId.isNotEmpty()) {
        for ((key, value) in byLimitId) {
            val limitObject = value as? JsonObject ?: continue
            val limit = parseRateLimit(limitObject, key)
            if (limit != null) {
                limits.add(limit)
            }
        }
    }
    if (limits.isEmpty()) {
        // Single-limit form: either nested under "rateLimits" or at the top level.
        val single = body["rateLimits"] as? JsonObject
        val limit = parseRateLimit(single ?: body, "codex")
        if (limit != null) {
            limits.add(limit)
        }
    }
    return if (limits.isNotEmpty()) RateLimitSnapshot(limits, fetchedAt) else null
}

/** Parses an ISO-8601 instant, falling back to an offset date-time, into epoch milliseconds. */
fun parseTimestampMillis(value: String?): Long? {
    // Null or whitespace-only input returns null without attempting a parse.
    val text = value?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    return runCatching { Instant.parse(text).toEpochMilli() }
        .recoverCatching { OffsetDateTime.parse(text).toInstant().toEpochMilli() }
        .getOrNull()
}

/** Reset time in epoch seconds; numbers in milliseconds are scaled down, strings are parsed as instants. */
fun resetEpochSeconds(element: JsonElement?): Long? {
    val primitive = element as? JsonPrimitive ?: return null
    val number = primitive.longOrNull
    if (number != null) {
        return when {
            number <= 0L -> null
            // Values of 10^12 or more are taken as milliseconds: 1_700_000_000_000 becomes
            // 1_700_000_000, while smaller positive values pass through as seconds.
            number >= 1_000_000_000_000L -> number / 1000L
            else -> number
        }
    }
    val text = primitive.contentOrNull?.trim() ?: ""
    if (text.isEmpty()) return null
    // Text that is not an ISO instant, or that maps to a non-positive epoch second, gives null.
    val seconds = runCatching { Instant.parse(text).epochSecond }.getOrNull()
    return if (seconds != null && seconds > 0L) seconds else null
}

/**
 * A limit needs at least one parsable window. A blank limitId falls back to defaultLimitId, and a
 * blank limitName becomes null.
 */
fun parseRateLimit(source: JsonObject, defaultLimitId: String): RateLimit? {
    val primary = parseRateLimitWindow(source["primary"] as? JsonObject)
    val secondary = parseRateLimitWindow(source["secondary"] as? JsonObject)
    if (primary == null && secondary == null) return null
    val limitId = (source["limitId"] as? JsonPrimitive)?.contentOrNull
        ?.takeUnless { it.isBlank() }
        ?: defaultLimitId
    val limitName = (source["limitName"] as? JsonPrimitive)?.contentOrNull
        ?.takeUnless { it.isBlank() }
    return RateLimit(limitId, limitName, primary, secondary)
}

fun parseRateLimitWindow(source: JsonObject?): RateLimitWindow? {
    if (source == null) return null
    // The camelCase key is preferred over the snake_case one; without any usable percent the whole
    // window is dropped.
    val usedPercent = (source["usedPercent"] as? JsonPrimitive)?.doubleOrNull
        ?: (source["used_percent"] as? JsonPrimitive)?.doubleOrNull
        ?: return null
    val resetsAt = resetEpochSeconds(source["resetsAt"]) ?: resetEpochSeconds(source["resets_at"])
    // Out-of-range percentages are clamped, so 130 becomes 100 and -5 becomes 0.
    return RateLimitWindow(usedPercent.toFloat().coerceIn(0.0f, 100.0f), resetsAt)
}

/**
 * Read failures, missing files and whitespace-only content all give null, which serverPassword
 * treats as "no stored value".
 */
fun readTrimmedText(file: File): String? {
    val text = runCatching {
        if (file.isFile) file.readText().trim() else null
    }.getOrNull()
    return if (text != null && text.isNotEmpty()) text else null
}

/**
 * An I/O failure while reading is reported with the WRITE_FAILED code. Any non-null code from
 * editableTextError is thrown with that code.
 */
fun readEditableBytes(file: File): ByteArray {
    val bytes = try {
        file.readBytes()
    } catch (e: IOException) {
        throw FileEditException(FileEditError.WRITE_FAILED, "Could not read ${file.name}", e)
    }
    val problem = editableTextError(bytes)
    if (problem != null) {
        ClaudeCodeAuth.fail(problem, "${file.name} is not editable text")
    }
    return bytes
}

fun startRuntimeService(
    context: Context,
    action: String,
    agents: Set<Agent>,
    fullDevelopmentTools: Boolean,
): Boolean {
    // Extras are added only when they differ from the defaults, so the service sees absent keys
    // for an empty agent set or limited tools.
    val intent = Intent(context, LocalRuntimeService::class.java).setAction(action)
    if (agents.isNotEmpty()) {
        intent.putExtra("com.example.andcode.local.AGENTS", agents.map { it.id }.toTypedArray())
    }
    if (fullDevelopmentTools) {
        intent.putExtra("com.example.andcode.local.FULL_DEVELOPMENT_TOOLS", true)
    }
    // startForegroundService can throw when the system refuses the start. The failure is logged
    // and turned into a false return instead of propagating.
    val result = runCatching { context.startForegroundService(intent); Unit }
    val error = result.exceptionOrNull()
    if (error != null) {
        Log.w("LocalRuntimeService", "Foreground start refused for $action", error)
    }
    return result.isSuccess
}

fun startRuntimeService(context: Context, action: String): Boolean =
    startRuntimeService(context, action, emptySet(), false)

fun stringField(source: JsonObject, key: String): String? =
    (source[key] as? JsonPrimitive)?.contentOrNull

/** Returns the trimmed text between the first `<tag>` and `</tag>`, or null. */
fun extractTag(text: String, tag: String): String? {
    // A lazy match with DOT_MATCHES_ALL spans newlines and stops at the first closing tag.
    val regex = Regex("<$tag>(.*?)</$tag>", RegexOption.DOT_MATCHES_ALL)
    val match = regex.find(text) ?: return null
    return match.groupValues[1].trim()
}

fun parseTaskNotifications(text: String): List<String> {
    // A cheap substring check skips the regex scan for text without notifications; matches whose
    // capture trims to empty are dropped.
    if (!text.contains("<task-notification>")) {
        return emptyList()
    }
    return taskNotificationRegex.findAll(text)
        .mapNotNull { match -> match.groupValues.getOrNull(1)?.trim()?.takeIf { it.isNotEmpty() } }
        .toList()
}

/** Writes [content] to a temp file and renames it over [name], writing directly if the rename fails. */
fun writeAtomically(directory: File, name: String, content: String) {
    // If the rename fails, the temp file is removed and the target is written in place.
    directory.mkdirs()
    val target = File(directory, name)
    val temp = File(directory, "$name.tmp")
    temp.writeText(content)
    if (!temp.renameTo(target)) {
        temp.delete()
        target.writeText(content)
    }
}

/**
 * String content is returned as is. For an array, each element's "text" is joined with newlines,
 * and elements without text add empty entries: [{"text":"a"},{"type":"image"}] gives "a\n". Any
 * other JSON is returned as its JSON text.
 */
fun messageContent(message: JsonObject): String {
    val content = message["content"] ?: return ""
    return when (content) {
        is JsonPrimitive -> content.contentOrNull ?: ""
        is JsonArray -> content.joinToString("\n") { element ->
            ((element as? JsonObject)?.get("text") as? JsonPrimitive)?.contentOrNull ?: ""
        }
        else -> content.toString()
    }
}

fun stringOrNull(source: JsonObject, key: String): String? =
    (source[key] as? JsonPrimitive)?.contentOrNull

/**
 * A missing or non-array key gives null, while an empty array gives an empty list; nested arrays,
 * objects and JSON null elements are skipped.
 */
fun stringList(source: JsonObject, key: String): ArrayList<String>? {
    val array = source[key] as? JsonArray ?: return null
    val values = ArrayList<String>()
    for (element in array) {
        val value = (element as? JsonPrimitive)?.contentOrNull
        if (value != null) {
            values.add(value)
        }
    }
    return values
}

/** First non-empty line, cut to 40 characters with an ellipsis. */
fun titleFromText(text: String): String? {
    val line = text.lineSequence().map { it.trim() }.firstOrNull { it.isNotEmpty() } ?: return null
    // A 50-character line keeps its first 40 characters, has trailing spaces trimmed and gets an
    // ellipsis appended.
    return if (line.length <= 40) line else line.take(40).trimEnd() + "\u2026"
}

/**
 * A missing key, a non-boolean value or null all read as false.
 */
fun booleanField(source: JsonObject, key: String): Boolean =
    (source[key] as? JsonPrimitive)?.booleanOrNull == true

fun frameFileName(index: Int, videoName: String): String {
    // The extension is dropped and unsafe characters become underscores. "my clip!.mov" at index 0
    // gives "my_clip_.frame-0.jpg", and ".mp4" leaves an empty base, so it becomes
    // "video.frame-0.jpg".
    val baseName = videoName.substringBeforeLast('.', videoName)
        .replace(Regex("[^a-zA-Z0-9._-]"), "_")
    return (if (baseName.isBlank()) "video" else baseName) + ".frame-" + index + ".jpg"
}

/**
 * Samples at 0%, 50% and 90% of duration, for example 1000 gives 0, 500 and 900. A duration of 1
 * truncates all three to 0, which distinct collapses to a single 0.
 */
fun frameSampleTimes(duration: Long): List<Long> =
    if (duration > 0L) {
        listOf(0.0, 0.5, 0.9).take(3)
            .map { (duration * it).toLong().coerceAtLeast(0L) }
            .distinct()
    } else {
        listOf(0L)
    }

/**
 * Unknown names fall back to DEFAULT instead of throwing.
 */
fun namedOptionOf(name: String): NamedOption =
    NamedOption.entries.firstOrNull { it.name == name } ?: NamedOption.DEFAULT

/**
 * Unknown keys fall back to DEFAULT instead of throwing.
 */
fun keyedOptionOf(key: String): KeyedOption =
    KeyedOption.entries.firstOrNull { it.key == key } ?: KeyedOption.DEFAULT

fun generatePassword(): String {
    val bytes = ByteArray(32)
    SecureRandom().nextBytes(bytes)
    // Each byte becomes two lowercase hex digits, so the password is always 64 characters.
    return bytes.joinToString("") { "%02x".format(it) }
}

fun isSyntheticMessage(text: String): Boolean {
    val trimmed = text.trim()
    // Blank text is always treated as synthetic.
    if (trimmed.isEmpty()) return true
    if (trimmed.startsWith("Caveat: The messages below were generated")) return true
    return syntheticMessageMarkers.any { trimmed.contains(it) }
}

/**
 * Rejects blank ids and any containing a slash, backslash or "..", so an accepted id stays a
 * single path segment when joined to a directory.
 */
fun isValidSessionId(sessionId: String): Boolean =
    !sessionId.isBlank() &&
        !sessionId.contains('/') &&
        !sessionId.contains('\\') &&
        !sessionId.contains("..")

/** A task-notification block of a Claude transcript; group 1 is its body. */
private val taskNotificationRegex = Regex("<task-notification>(.*?)</task-notification>", RegexOption.DOT_MATCHES_ALL)

/** What the CLI itself writes into the user turn: slash-command echoes, their output, interruptions. */
private val syntheticMessageMarkers = listOf(
    "<command-name>",
    "<command-message>",
    "<local-command-stdout>",
    "<local-command-stderr>",
    "[Request interrupted by user",
)
