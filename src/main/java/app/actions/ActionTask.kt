/*
 * Bundles many small deferred steps behind a single no-argument function object, so that one class
 * can serve as a click handler, dialog callback, background job or factory. Each instance stores
 * an integer branch and three untyped slots; invoke switches on the branch and casts each slot to
 * the type that branch expects, so the caller must have put matching values in matching slots.
 * Most branches update observable holders and call callbacks in a fixed order. Later branches
 * start processes inside a proot runtime, extract binaries from an archive or clone a repository,
 * and return a Boolean, String, result object or view model instead of Unit.
 */
package app.actions

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.webkit.WebView
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import app.adb.WirelessAdbController
import app.archive.AllChats
import app.archive.ArchiveUiState
import app.browser.openHttpUrlExternally
import app.chat.ComposerEvent
import app.chat.SessionToolsActions
import app.chat.ui2.normalizeUrl
import app.agent.Agent
import app.connection.ConnectionRepository
import app.core.Session
import app.core.TimeZoneOption
import app.dispatch2.ProjectAction
import app.export.exportTranscript
import app.inbox.ProjectActionRequest
import app.proot.prootEnvironment
import app.runtime2.AntigravityManager
import app.runtime2.CodexInstaller
import app.runtime2.FileOps
import app.runtime2.GitCloneResult
import app.runtime2.InstalledRuntime
import app.runtime2.ProcessEnvironment
import app.runtime2.ProcessUtils
import app.runtime2.RepositoryCloner
import app.runtime2.RuntimeLayout
import app.runtime2.RuntimeUtils
import app.runtime2.SessionManager
import app.runtime2.SystemPromptPreset
import app.runtime2.WorkspaceManager
import app.scheduling.WorkTimeEditor
import app.scheduling.setTimePickerVisible
import app.settings.ComposerViewModel
import app.storage.DeviceStorageAccess
import app.ui.advanceBy
import app.workspace.ChatExportSource
import app.workspace.FileOpener
import app.workspace.FileState
import app.workspace.SubagentChat
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.OpenCodeFileNode
import com.dalvaro.andcode.core.api.ProviderAuthOption
import com.dalvaro.andcode.core.api.ProviderAuthPrompt
import kotlinx.coroutines.launch
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import java.util.concurrent.TimeUnit
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.AnnotatedString
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream

/**
 * A deferred action; [branch] selects which step runs and how the three arguments are used.
 */
class ActionTask : () -> Any? {
    /**
     * Fixed at construction and never changed; values 0 to 28 select a named case, and any other
     * value, negative ones included, falls through to the runtime installation check at the end of
     * invoke.
     */
    @JvmField val branch: Int
    /**
     * The slots have no type of their own: a value that does not match the branch's cast fails
     * only when invoke runs, with a ClassCastException, not at construction.
     */
    @JvmField val primary: Any?
    @JvmField val secondary: Any?
    @JvmField val tertiary: Any?

    constructor(branch: Int, secondary: Function1<*, *>?, primary: Any?, tertiary: Any?) {
        // Parameter order differs between the constructors, but every constructor assigns by field
        // name, so the slot a value ends up in depends only on the parameter name used.
        this.branch = branch
        this.secondary = secondary
        this.primary = primary
        this.tertiary = tertiary
    }

    constructor(tertiary: Any?, secondary: Any?, primary: Context?, branch: Int) {
        // This overload narrows the primary slot to a Context for the branches that cast it that
        // way.
        this.branch = branch
        this.tertiary = tertiary
        this.secondary = secondary
        this.primary = primary
    }

    constructor(primary: Any?, tertiary: Any?, secondary: Any?, branch: Int) {
        this.branch = branch
        this.primary = primary
        this.tertiary = tertiary
        this.secondary = secondary
    }

    /**
     * The only constructor that fixes the branch itself, at 21: the transcript-export case, which
     * reads the source, context and target from these three slots.
     */
    constructor(tertiary: ChatExportSource?, primary: Context?, secondary: androidx.compose.ui.platform.ClipboardManager?) {
        this.branch = 21
        this.tertiary = tertiary
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Evaluates the selected branch on every call. Nothing is cached, so invoking the same
     * instance twice repeats its side effects, for example starting a second process or running a
     * second clone.
     */
    override fun invoke(): Any? =
        when (branch) {
            0 -> run {
                // The daily id is written with apply(), which stores it asynchronously, and only
                // then is the link handed to the callback, so the record is made even if the
                // callback navigates away.
                val daily = tertiary as Daily
                (primary as Context)
                    .getSharedPreferences("bangunweb_ide", Context.MODE_PRIVATE)
                    .edit()
                    .putString("dilihat", daily.dailyId)
                    .apply()
                (secondary as (String) -> Unit).invoke(daily.link)
            }

            1 -> run {
                // Fails with an IllegalStateException instead of silently skipping when the
                // service lookup yields no ClipboardManager.
                val clipboard =
                    (primary as WirelessAdbController)
                        .context
                        .getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                        ?: error("ClipboardManager unavailable")
                // tertiary is the clip label and secondary the copied text.
                clipboard.setPrimaryClip(ClipData.newPlainText(tertiary as String, secondary as String))
            }

            2 -> run {
                (tertiary as MutableState<Any?>).value = false
                (secondary as MutableState<Any?>).value = AllChats((primary as ArchiveUiState).chats)
            }

            3 -> run {
                // The live WebView's address is preferred because it reflects redirects and
                // in-page navigation; the typed text is used only when there is no view or its URL
                // is null or blank.
                val webView = (tertiary as MutableState<Any?>).value as WebView?
                val currentUrl = webView?.url
                val address =
                    if (currentUrl != null && !currentUrl.isBlank()) {
                        currentUrl
                    } else {
                        normalizeUrl((secondary as MutableState<Any?>).value as String)
                    }
                // The Toast is shown only when openHttpUrlExternally reports that it could not
                // open the address.
                if (!(primary as Context).openHttpUrlExternally(address)) {
                    Toast.makeText(primary, "Tidak ada browser untuk membuka halaman ini", Toast.LENGTH_SHORT).show()
                }
                Unit
            }

            4 -> run {
                val permission = Manifest.permission.CAMERA
                // A result of 0 sends null to tertiary; any other result passes the camera
                // permission name to secondary instead.
                if (app.preview.O_2.n(primary as Context, permission) == 0) {
                    (tertiary as ManagedActivityResultLauncher<Any?>).J(null)
                } else {
                    (secondary as ManagedActivityResultLauncher<Any?>).J(permission)
                }
                Unit
            }

            // The flag is cleared before either callback runs, and primary is always called before
            // tertiary.
            5 -> run {
                (secondary as MutableState<Any?>).value = false
                (primary as () -> Unit).invoke()
                (tertiary as () -> Unit).invoke()
            }

            6 -> run {
                // Builds a copy with the same url, mime and file name but with the Bitmap from
                // tertiary, then hands the copy on; the original event object is not modified.
                val image = primary as ComposerEvent
                val updated = ComposerEvent(image.url, image.mime, image.fileName, tertiary as Bitmap)
                (secondary as (ComposerEvent) -> Unit).invoke(updated)
            }

            // The primary callback runs first; only after it returns is the project action
            // dispatched through the session tools.
            7 -> run {
                (primary as () -> Unit).invoke()
                (tertiary as SessionToolsActions).onRunProjectAction.invoke(secondary as ProjectAction)
                Unit
            }

            8 -> run {
                val request = primary as ProjectActionRequest
                // Enabled requests toggle the expanded flag, for example false becomes true;
                // disabled ones skip the toggle and call the tertiary callback instead.
                if (request.enabled) {
                    val expanded = secondary as MutableState<Any?>
                    expanded.value = !(expanded.value as Boolean)
                } else {
                    (tertiary as () -> Unit).invoke()
                }
                Unit
            }

            9 -> run {
                val listState = tertiary as MutableIntState
                // Compares listState.h() with the list's last index. For a three-item list
                // (lastIndex 2), a value of 1 is stored back as 2, while a value of 2 hands
                // secondary to advanceBy with 5.
                if (listState.h() < (primary as List<*>).lastIndex) {
                    listState.i(listState.h() + 1)
                } else {
                    advanceBy(secondary as MutableIntState, 5)
                }
                Unit
            }

            10 -> run {
                // A null selection leaves the stored date unchanged, but the visibility flag in
                // secondary is cleared either way.
                val selectedDateMillis = (primary as DatePickerState).b()
                if (selectedDateMillis != null) {
                    (tertiary as WorkTimeEditor).date.value =
                        Instant.ofEpochMilli(selectedDateMillis)
                            .atZone(ZoneId.of("UTC"))
                            .toLocalDate()
                }
                (secondary as MutableState<Any?>).value = false
            }

            11 -> run {
                val picker = primary as TimePickerState
                // The hour and minute come from the picker; seconds are always zero.
                val time = LocalTime.of(picker.f(), picker.g())
                val editor = tertiary as WorkTimeEditor
                // Maps the active field's ordinal to a slot: 0 start of work, 1 start of break, 2
                // end of break, 3 end of work. Any other ordinal stores nothing, but the picker is
                // still hidden.
                when (editor.activeField().ordinal) {
                    0 -> editor.startWork.value = time
                    1 -> editor.startBreak.value = time
                    2 -> editor.endBreak.value = time
                    3 -> editor.endWork.value = time
                }
                setTimePickerVisible(secondary as MutableState<Boolean>, false)
                Unit
            }

            12 -> run {
                // Only the zone id is kept. The chosen id is stored before the visibility flag in
                // secondary is cleared.
                val timeZone = (primary as TimeZoneOption).zoneId
                (tertiary as MutableState<Any?>).value = timeZone
                (secondary as MutableState<Any?>).value = false
            }

            13 -> run {
                val intent =
                    Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_SUBJECT, tertiary as String)
                        putExtra(Intent.EXTRA_TEXT, secondary as String)
                    }
                // Any failure to start the chooser, such as ActivityNotFoundException, is
                // swallowed, and the branch still returns Unit.
                runCatching {
                    (primary as Context).startActivity(Intent.createChooser(intent, null))
                }
                Unit
            }

            14 -> run {
                // Acts as a factory: the three strings are resolved from resources at this point
                // and passed with the repository and agent, and the new view model is the branch's
                // return value.
                val context = primary as Context
                val loadError = context.getString(R.string.loader_session_error)
                val streamError = context.getString(R.string.debugSpriteSheet)
                val runningFallback = context.getString(R.string.modelsApkdebug)
                ComposerViewModel(
                    tertiary as ConnectionRepository,
                    secondary as Agent,
                    loadError,
                    streamError,
                    runningFallback,
                )
            }

            15 -> run {
                (secondary as MutableState<Any?>).value = null
                // secondary is cleared first, even when the rename is skipped because no session
                // matches the current id or no client exists for it.
                val viewModel = primary as ComposerViewModel
                val name = tertiary as String
                val session = viewModel.sessionLookup(viewModel.sessionId) as Session?
                if (session != null) {
                    val client = viewModel.clientFor(session)
                    if (client != null) {
                        // The rename runs in viewModelScope, so invoke returns Unit immediately
                        // and the coroutine is cancelled if the view model is cleared.
                        viewModel.viewModelScope.launch {
                            viewModel.renameSession(client, name)
                        }
                    }
                }
                Unit
            }

            16 -> run {
                // Passes the prompt key and the chosen option's value, in that order, to the
                // two-string callback.
                val key = (tertiary as ProviderAuthPrompt).key
                val value = (secondary as ProviderAuthOption).value
                (primary as (String, String) -> Unit).invoke(key, value)
            }

            17 -> run {
                // The preset id is delivered before tertiary is reset to null.
                val presetId = (primary as SystemPromptPreset).id
                (secondary as (String) -> Unit).invoke(presetId)
                (tertiary as MutableState<Any?>).value = null
            }

            18 -> run {
                (primary as FileState).selectedNode.value = null
                (tertiary as FileOpener).onOpen.invoke(secondary as OpenCodeFileNode)
                Unit
            }

            19 -> run {
                (primary as Int?)?.let { messageId ->
                    (tertiary as (Int, String) -> Unit).invoke(
                        messageId,
                        (secondary as MutableState<Any?>).value as String,
                    )
                }
                Unit
            }

            20 -> run {
                // The current chat, possibly null, is read and delivered before the primary
                // callback runs.
                val chat = (tertiary as MutableState<Any?>).value as SubagentChat?
                (secondary as (SubagentChat?) -> Unit).invoke(chat)
                (primary as () -> Unit).invoke()
            }

            21 -> run {
                // Nothing is copied when the exported text is empty; a Toast is shown instead.
                val export = exportTranscript((tertiary as ChatExportSource).messages)
                val text = export.text
                val context = primary as Context
                if (text.isEmpty()) {
                    Toast.makeText(context, R.string.diffFileOpen, Toast.LENGTH_SHORT).show()
                } else {
                    (secondary as androidx.compose.ui.platform.ClipboardManager).setText(AnnotatedString(text))
                    val message =
                        if (export.limited) {
                            context.getString(R.string.contextMenu, export.count)
                        } else {
                            context.getString(R.string.checkPublicDependencies)
                        }
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
                Unit
            }

            22 -> run {
                (secondary as (String) -> Unit).invoke((primary as SubagentChat).sessionId)
                (tertiary as MutableState<Any?>).value = null
            }

            23 -> run {
                val activity = secondary as ManagedActivityResultLauncher<Any?>
                val context = primary as DeviceStorageAccess
                // From Android 11 (API 30) on, the array is empty, so no runtime permission is
                // requested and the settings screens are used instead; on older versions
                // READ_EXTERNAL_STORAGE is requested through tertiary.
                val requestedPermission =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        emptyArray<String>()
                    } else {
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                    }.firstOrNull()
                if (requestedPermission != null) {
                    (tertiary as ManagedActivityResultLauncher<Any?>).J(requestedPermission)
                } else {
                    // First tries the per-app all-files-access settings screen for this package;
                    // if that throws, recoverCatching falls back to the general all-files-access
                    // screen.
                    runCatching {
                        val packageUri = Uri.fromParts("package", context.context.packageName, null)
                        activity.J(
                            Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, packageUri),
                        )
                    }.recoverCatching {
                        activity.J(Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
                    }
                }
                Unit
            }

            24 -> run {
                // The process lists models inside the runtime: command built from the data
                // directory and "models", run from the workspace base directory with stderr merged
                // into stdout.
                val dataDir = (tertiary as File).absolutePath
                val runtime = primary as InstalledRuntime
                val command =
                    ProcessEnvironment.buildCommand(runtime, dataDir, listOf("models"), false, "/workspace")
                val workspace = secondary as WorkspaceManager
                val builder =
                    ProcessUtils.configure(
                        ProcessBuilder(command)
                            .directory(workspace.baseDir)
                            .redirectErrorStream(true),
                    )
                val environment = builder.environment()
                val tmpDir = File(workspace.baseDir, "proot-tmp")
                // The proot temp directory is created before the environment that refers to it is
                // built.
                tmpDir.mkdirs()
                environment.putAll(
                    ProcessEnvironment.buildEnvironment(runtime, tmpDir, workspace.envSupplier() as String),
                )
                val process = builder.start()
                // A null result from readOutput counts as a failure, just like a process that has
                // not exited within 5 seconds after reading; both paths destroy the process and
                // yield false.
                val output = ProcessUtils.readOutput(process, 90_000L)
                val succeeded =
                    if (output != null && process.waitFor(5L, TimeUnit.SECONDS)) {
                        // Success needs all three: exit code 0, non-blank output, and no "not
                        // logged into Antigravity" text in any letter case.
                        process.exitValue() == 0 &&
                            !output.isBlank() &&
                            !output.contains("not logged into Antigravity", ignoreCase = true)
                    } else {
                        WorkspaceManager.destroyProcess(process)
                        false
                    }
                succeeded
            }

            25 -> run {
                val manager = primary as AntigravityManager
                val activeRuntime = tertiary as InstalledRuntime
                val models = secondary as List<String>
                val process =
                    runCatching {
                        val baseDir = manager.baseDir
                        val workspace = File(baseDir, "workspace")
                        workspace.mkdirs()
                        val command =
                            ProcessEnvironment.buildCommand(
                                activeRuntime,
                                workspace.absolutePath,
                                models,
                                false,
                                "/workspace",
                            )
                        val builder =
                            ProcessUtils.configure(
                                ProcessBuilder(command)
                                    .directory(baseDir)
                                    .redirectErrorStream(false),
                            )
                        val environment = builder.environment()
                        val tmpDir = File(baseDir, "proot-tmp")
                        tmpDir.mkdirs()
                        environment.putAll(
                            ProcessEnvironment.buildEnvironment(activeRuntime, tmpDir, manager.envSupplier() as String),
                        )
                        builder.start()
                    }.getOrNull()
                var result: String? = null
                if (process != null) {
                    // The process output is returned only when it was read, the process exited
                    // within 5 seconds and its exit code is 0. A process that had not exited is
                    // destroyed through the manager; a nonzero exit still yields null.
                    val output = ProcessUtils.readOutput(process, 45_000L)
                    if (output != null && process.waitFor(5L, TimeUnit.SECONDS)) {
                        if (process.exitValue() == 0) {
                            result = output
                        }
                    } else {
                        manager.destroyProcess(process)
                    }
                }
                result
            }

            26 -> run {
                val runtime = primary as InstalledRuntime
                val dataDir = (tertiary as SessionManager).rootDir
                // Uses the root directory of the session manager as the data directory; secondary
                // is passed through unchanged as the task argument.
                FileOps.prepareRuntime(
                    runtime.rootfs,
                    runtime.prootBundle,
                    dataDir,
                    secondary as MainThreadTask,
                )
                Unit
            }

            27 -> run {
                val outputDirectory = primary as File
                val binDirectory = File(outputDirectory, "usr/local/bin")
                val archive = tertiary as File
                val targetTriple = secondary as String
                // Only entries under this prefix count. For a triple T and a name foo, the entry
                // "package/vendor/T/bin/foo" matches foo after the prefix is removed.
                val entryPrefix = "package/vendor/$targetTriple/bin/"
                // A mutable copy of the wanted names; each one is removed after it is extracted,
                // so a later duplicate entry is skipped.
                val expectedEntries = CodexInstaller.binaryNames.toMutableSet()

                binDirectory.mkdirs()
                val canonicalBinDirectory = binDirectory.canonicalFile
                // The canonical bin path plus a trailing separator is handed to extractEntry
                // together with the canonical directory, so every file is written relative to the
                // same resolved location.
                val rootPrefix = "${canonicalBinDirectory.canonicalPath}${File.separator}"
                FileInputStream(archive).use { fileStream ->
                GzipCompressorInputStream(BufferedInputStream(fileStream)).use { compressed ->
                    TarArchiveInputStream(compressed).use { tar ->
                        var entry = tar.nextTarEntry
                        // Reading stops at the end of the archive, or as soon as every expected
                        // binary has been extracted, without scanning the remaining entries.
                        while (entry != null && expectedEntries.isNotEmpty()) {
                            val entryName = entry.name
                            val expectedEntry =
                                if (entry.isFile && entryName.startsWith(entryPrefix)) {
                                    expectedEntries.firstOrNull {
                                        it == entryName.removePrefix(entryPrefix)
                                    }
                                } else {
                                    null
                                }
                            if (expectedEntry != null) {
                                CodexInstaller.extractEntry(tar, canonicalBinDirectory, rootPrefix, expectedEntry)
                                expectedEntries.remove(expectedEntry)
                            }
                            entry = tar.nextTarEntry
                        }
                    }
                }
                }
                // Throws IllegalStateException listing the full archive paths of the binaries that
                // were never found.
                check(expectedEntries.isEmpty()) {
                    val missingBinaries =
                        expectedEntries.joinToString { expectedEntry ->
                            "$entryPrefix$expectedEntry"
                        }
                    "Codex tarball does not contain $missingBinaries"
                }
                // Checks each extracted binary again on disk and marks it executable and readable
                // for all users, not only the owner.
                CodexInstaller.binaryNames.forEach { executableName ->
                    val executable = File(binDirectory, executableName)
                    check(executable.isFile) {
                        "Codex reported a successful download but usr/local/bin/$executableName is missing"
                    }
                    executable.setExecutable(true, false)
                    executable.setReadable(true, false)
                }
            }

            28 -> run {
                val reference = primary as String
                // Dots become slashes, then every character outside the allowed set, slashes
                // included, becomes an underscore. For example " my.repo name " becomes "my/repo
                // name" and then "my_repo_name".
                val safeName =
                    reference.trim()
                        .replace('.', '/')
                        .replace(Regex("[^a-zA-Z0-9._-]"), "_")
                // Input that is blank after trimming gives exit code 1 with an empty path and
                // never touches the runtime.
                if (safeName.isBlank() || safeName.contains("..")) {
                    GitCloneResult(1, "", "Invalid repository name: $reference")
                } else {
                    val cloner = tertiary as RepositoryCloner
                    val runtime =
                        cloner.runtimeProvider() as InstalledRuntime?
                            ?: return@run GitCloneResult(127, "", "Runtime is not installed")
                    val workspace = File(cloner.baseDir, "workspace").also { it.mkdirs() }
                    val tmpDir = File(cloner.baseDir, "proot-tmp").apply { mkdirs() }
                    // The clone target is given as a path inside the runtime, where the host
                    // workspace directory is bound to /workspace.
                    val targetPath = "/workspace/$safeName"
                    val logDir = File(cloner.baseDir, "logs").also { it.mkdirs() }
                    val logFile = File.createTempFile("clone-", ".log", logDir)
                    // Surrounding whitespace and one trailing slash are removed from the
                    // repository argument.
                    val repository = (secondary as String).trim().removeSuffix("/")
                    val proot = runtime.prootBundle
                    val prootCommand =
                        listOf(
                            proot.binary.absolutePath,
                            "--kill-on-exit",
                            "--link2symlink",
                            "-0",
                            "-r",
                            runtime.rootfs.absolutePath,
                            "-b",
                            "/dev",
                            "-b",
                            "/proc",
                            "-b",
                            "/sys",
                            "-b",
                            "/system",
                            "-b",
                            "${workspace.absolutePath}:/workspace",
                            "-w",
                            "/workspace",
                            "/bin/sh",
                            "-lc",
                            // Each argument is single-quoted for /bin/sh, with embedded quotes escaped.
                            "git clone --depth 1 " +
                                "'${repository.replace("'", "'\\''")}' " +
                                "'${targetPath.replace("'", "'\\''")}'",
                        )
                    try {
                        val builder =
                            ProcessBuilder(prootCommand)
                                .redirectErrorStream(true)
                                .redirectOutput(logFile)
                        // The inherited environment is cleared first, so the process sees only the
                        // variables built by prootEnvironment.
                        builder.environment().clear()
                        builder.environment().putAll(
                            prootEnvironment(proot.nativeLibDir(), tmpDir, cloner.envSupplier() as String),
                        )
                        val process = builder.start()
                        // On timeout the process is killed forcibly and given 2 more seconds to
                        // exit, and code 124 is returned without reading the log.
                        if (!process.waitFor(cloner.timeoutSeconds, TimeUnit.SECONDS)) {
                            process.destroyForcibly()
                            process.waitFor(2L, TimeUnit.SECONDS)
                            GitCloneResult(124, targetPath, "Clone timed out")
                        } else {
                            GitCloneResult(
                                process.exitValue(),
                                targetPath,
                                logFile.readText().takeLast(4000),
                            )
                        }
                    } finally {
                        // The log file is deleted in every case, including when starting the
                        // process throws.
                        logFile.delete()
                    }
                }
            }

            else -> run {
                // Default case: metadata.json in the layout root is passed to the installation
                // check together with the two files from primary and tertiary, and the check's
                // result is returned.
                val metadataFile = File((secondary as RuntimeLayout).root, "metadata.json")
                RuntimeUtils.checkInstallation(primary as File, tertiary as File, metadataFile)
            }
        }
}
