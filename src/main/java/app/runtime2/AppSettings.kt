/*
 * The Claude Code side of the app's local runtime, shared by ClaudeCodeProvider, ChatController
 * and the runtime tasks: the runtime directory (guest rootfs under environment/rootfs, the
 * provider's records, logs), the event and connection flows the provider reports through, the
 * version of the claude-code package installed in the rootfs, the CLI metadata cached for that
 * version, the pending sign-in prompt flag and the model catalog.
 */
package app.runtime2

import app.backend.AgentConnectionState
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import com.dalvaro.andcode.core.api.OpenCodeEvent
import app.actionmode.ScheduleStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.Json
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class AppSettings internal constructor(
    val environment: LinuxEnvironment,
    /** How to run proot on this device, for the package installs. */
    val proot: () -> ProotContext,
    scope: CoroutineScope,
    fetchModels: suspend () -> List<ClaudeModelInfo>,
) {
    val rootDir: File get() = environment.baseDir
    val json: Json get() = environment.json

    /** rootDir under the names the update task and the title generator use. */
    val runtimeDirectory: File get() = rootDir
    val installDir: File get() = rootDir

    val rootfs: File get() = File(rootDir, "environment/rootfs")

    /** The CLI's home directory inside the rootfs. */
    val homeDir: () -> File = { File(rootfs, "root") }

    /** Session events of the Claude Code provider; emitters never suspend. */
    val events = MutableSharedFlow<OpenCodeEvent>(extraBufferCapacity = 64)

    /** The provider runs in-process, so it is always reachable. */
    val connectionState: StateFlow<AgentConnectionState> = MutableStateFlow(AgentConnectionState.Available)

    /** CLI metadata cached as a string map, with "@cliVersion" naming the version it was written for. */
    val metadataFile: File get() = File(rootDir, "claude-metadata.json")
    val cliMetadata = MutableStateFlow<Map<String, String>>(emptyMap())

    /** Display names of the model aliases, read from the CLI metadata. */
    val claudeModelAliases: StateFlow<Map<String, String>> get() = cliMetadata

    /** The CLI's sign-in state. */
    val auth = ClaudeSignIn(homeDir, environment.json, scope, ClaudeCodeAuth, rootDir, ::installedRuntime, ReadWriteLockGuard()) {
        ProcessBuilder(environment.prootCommand(rootfs, proot(), "/usr/bin/claude auth login"))
            .redirectErrorStream(true)
            .apply {
                environment().clear()
                environment().putAll(proot().environment())
                environment().putAll(mapOf("HOME" to "/root", "LANG" to "C.UTF-8", "TERM" to "dumb"))
            }
            .start()
    }

    /** The runtime installed under rootDir (its metadata.json and rootfs), run through [proot]; null when there is none. */
    fun installedRuntime(): InstalledRuntime? {
        val metadata = runCatching {
            AdbConnector.json.decodeFromString(LocalRuntimeMetadata.serializer(), File(rootDir, "metadata.json").readText())
        }.getOrNull() ?: return null
        if (!rootfs.isDirectory) return null
        return InstalledRuntime(metadata, proot(), rootfs, File(rootfs, "usr/local/bin/opencode").takeIf(File::isFile), null)
    }

    /**
     * The installed runtime as the CLI's one-off runs take it (GenerateTitleAction); its [authType]
     * tells how the CLI is signed in there.
     */
    val storage: () -> InstalledRuntime? get() = ::installedRuntime

    /** Set while a sign-in prompt waits for the user; cleared once an account is seen. */
    val loginPromptPending = AtomicBoolean(false)

    /** The system prompt presets (built-in and saved) and the selected one. */
    val systemPrompts = ScheduleStore(File(rootDir, "claude-system-prompts.json"))

    /** [systemPrompts] under the name the preset save uses (SessionCallback kind 7). */
    val presetStore: ScheduleStore get() = systemPrompts

    /** The CLI's model list, cached in claude-models.json and refetched when the credentials change. */
    internal val claudeModelCatalog = SnapshotCache(
        File(rootDir, "claude-models.json"),
        json,
        scope,
        fetchModels,
        { File(homeDir(), ".claude/.credentials.json").takeIf(File::isFile)?.lastModified() },
    )

    /**
     * The version of the claude-code package in the rootfs's apk database, without the package
     * release suffix ("2.1.0-r0" gives "2.1.0"), or null when it is not installed.
     */
    fun cliVersion(): String? {
        val database = File(rootfs, "lib/apk/db/installed")
        if (!database.isFile) return null
        return database.readText().split("\n\n").firstNotNullOfOrNull { entry ->
            val fields = entry.lines().filter { it.length > 2 && it[1] == ':' }.associate { it.substring(0, 1) to it.substring(2) }
            fields["V"]?.takeIf { fields["P"] == "claude-code" }?.replace(Regex("-r\\d+$"), "")
        }
    }

    fun version(): String? = cliVersion()
}

/**
 * How the CLI in this runtime is signed in: "oauth" when the credentials of its account (`claude
 * auth login`) stand in its home, else null.
 */
val InstalledRuntime.authType: String? get() = "oauth".takeIf { File(rootfs, "root/.claude/.credentials.json").isFile }

/** Whether the CLI can answer a one-off prompt under [authType]: it is signed in. */
fun isSupportedAuthType(authType: String?): Boolean = authType == "oauth"
