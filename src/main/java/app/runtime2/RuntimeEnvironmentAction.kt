/*
 * Applies one install or removal step for an agent to the local runtime. Branch 0 only rewrites
 * metadata.json. Other branches first undo the agent's files in the proot rootfs and then rewrite
 * the metadata. Both metadata paths decode the whole file with the context's serializer, transform
 * it and re-encode it. Both skip the write silently when the file is missing or fails to decode. A
 * failed removal throws from check before the metadata is touched, so the metadata still lists the
 * tool.
 */
package app.runtime2

import app.agent.Agent
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import java.io.File

/**
 * Updates the runtime for [tool] using the settings in [context]. When [branch] is 0, [invoke]
 * records the tool in the runtime metadata. Any other value removes the tool from the Linux
 * environment and drops it from the metadata.
 */
internal class RuntimeEnvironmentAction(
    private val context: LinuxEnvironment,
    private val tool: Agent,
    private val branch: Int,
) : () -> Unit {
    override fun invoke() {
        val baseDir = context.baseDir
        val propertyModel = context.propertyModel
        if (branch == 0) {
            val metadataFile = File(baseDir, "metadata.json")
            runCatching {
                propertyModel.decodeFromString(LocalRuntimeMetadata.serializer(), metadataFile.readText())
            }.getOrNull()?.let { metadata ->
                metadataFile.writeText(propertyModel.encodeToString(LocalRuntimeMetadata.serializer(), metadata.with(tool)))
            }
            // Returning here keeps the recording branch from falling through into removal.
            return
        }
        val environmentDir = File(baseDir, "environment")
        val rootfs = File(environmentDir, "rootfs")
        when (tool) {
            // OpenCode has no files to remove here, so only its metadata entry is dropped below.
            Agent.OPEN_CODE -> Unit
            Agent.CLAUDE_CODE -> {
                val environment = ProcessFactory(context.androidContext, baseDir, context.bindPaths).buildProotEnvironment()
                val logFile = File(baseDir, "logs/claude-uninstall.log")
                logFile.parentFile?.mkdirs()
                // A stale log from an earlier removal is deleted, so the log holds this run's
                // output.
                logFile.delete()
                val exitCode = ClaudeCodeInstaller.runScript(
                    "\n        if /sbin/apk info -e claude-code >/dev/null 2>&1; then\n          /sbin/apk del --no-cache claude-code\n        fi\n        ".trimIndent(),
                    rootfs,
                    environment,
                    baseDir,
                    logFile,
                    5L,
                    false,
                )
                // The package must be gone and the script must have exited cleanly.
                check(exitCode == 0 && !ClaudeCodeInstaller.isInstalled(rootfs)) {
                    ClaudeCodeInstaller.failureMessage("removal", exitCode, logFile)
                }
                // The leading slash is stripped so the path resolves beneath rootfs.
                File(rootfs, "/usr/local/share/claude-setdns.js".removePrefix("/")).delete()
            }
            Agent.ANTIGRAVITY -> {
                // deleteDirectory must report success; otherwise removal stops before any metadata
                // change.
                check(deleteDirectory(File(environmentDir, "antigravity-rootfs"))) {
                    "Could not remove the Antigravity environment"
                }
                File(rootfs, "usr/local/bin/agy").delete()
                File(rootfs, "usr/local/share/and-code/antigravity-version").delete()
            }
            Agent.CODEX -> {
                val binDir = File(rootfs, "usr/local/bin")
                CODEX_COMMANDS.forEach { File(binDir, it).delete() }
                // File.delete also returns false for files that are already missing, so success is
                // judged by checking that no command file still exists.
                check(CODEX_COMMANDS.none { File(binDir, it).exists() }) {
                    "Could not remove the Codex binaries"
                }
            }
        }
        val metadataFile = File(baseDir, "metadata.json")
        runCatching {
            propertyModel.decodeFromString(LocalRuntimeMetadata.serializer(), metadataFile.readText())
        }.getOrNull()?.let { metadata ->
            val updated = metadata.without(tool)
                .let { cleared ->
                    if (tool == Agent.ANTIGRAVITY) {
                        // Removing Antigravity also clears its authentication flag, so a later
                        // install does not count as signed in.
                        cleared.copy(antigravityAuthenticated = false)
                    } else {
                        cleared
                    }
                }
            metadataFile.writeText(propertyModel.encodeToString(LocalRuntimeMetadata.serializer(), updated))
        }
    }
}
