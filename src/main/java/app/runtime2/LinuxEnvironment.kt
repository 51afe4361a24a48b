/*
 * The app's Linux environment: the proot rootfs under baseDir/environment, its metadata.json
 * (read and written with json) and the host paths bound into it. installDevelopmentTools runs
 * apk inside the rootfs through proot (command line from prootCommand, environment from the
 * ProotContext), writes the output to logs/development-tools.log and fails with the log's tail
 * when apk does not exit with 0.
 */
package app.runtime2

import android.content.Context
import app.agent.Agent
import app.runtime.DispatchFunction
import app.shared.AppSupport
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

class LinuxEnvironment(
    val context: Context,
    val baseDir: File,
    val json: Json,
    val appVersion: String,
    val bindPaths: List<String>,
) {
    val androidContext: Context get() = context
    val propertyModel: Json get() = json

    /** proot over rootfsDir with the device and host binds, running script in a login shell. */
    fun prootCommand(rootfsDir: File, commandSuite: ProotContext, script: String): List<String> = buildList {
        add(commandSuite.prootExecutable.absolutePath)
        addAll(listOf("--kill-on-exit", "--link2symlink", "-0", "-r", rootfsDir.absolutePath))
        for (bind in listOf("/dev", "/proc", "/sys") + bindPaths) addAll(listOf("-b", bind))
        addAll(listOf("-w", "/root", "/bin/sh", "-lc", script))
    }

    fun installDevelopmentTools(rootfsDir: File, commandSuite: ProotContext, packages: List<String>) {
        require(rootfsDir.isDirectory) { "The Linux environment is not installed" }
        val logFile = File(baseDir, "logs/development-tools.log")
        logFile.parentFile?.mkdirs()
        val script = "/sbin/apk update && /sbin/apk add --no-cache " + packages.joinToString(" ") { ShellQuoting.quote(it) }
        val process = ProcessBuilder(prootCommand(rootfsDir, commandSuite, script))
            .redirectErrorStream(true)
            .redirectOutput(logFile)
            .apply {
                environment().clear()
                environment().putAll(commandSuite.environment())
                environment().putAll(mapOf("HOME" to "/root", "LANG" to "C.UTF-8", "PATH" to ROOTFS_PATH))
            }
            .start()
        if (!process.waitFor(INSTALL_TIMEOUT_MINUTES, TimeUnit.MINUTES)) {
            process.destroyForcibly()
            error("Installing the development tools timed out")
        }
        val exitCode = process.exitValue()
        check(exitCode == 0) {
            "Installing the development tools failed (exit code $exitCode): " +
                logFile.readLines().takeLast(5).joinToString("\n")
        }
    }

    companion object {
        /** Alpine packages of the full development environment. */
        val DEVELOPMENT_TOOLS = listOf("bash", "build-base", "curl", "git", "nodejs", "npm", "openssh-client", "python3", "ripgrep")

        private const val ROOTFS_PATH = "/usr/local/sbin:/usr/local/bin:/usr/sbin:/usr/bin:/sbin:/bin"
        private const val INSTALL_TIMEOUT_MINUTES = 30L

        /**
         * The agent installer (CodexInstallStarter, InstallCoroutine): brings in the runtime the APK
         * bundles when none is installed or [force] is set (the Alpine rootfs, then OpenCode), then
         * each of [agents] that is missing (all with [force]), recording each in metadata.json as it
         * lands. [onProgress] gets a fraction (null when unknown) and the step's label.
         */
        suspend fun install(connector: AdbConnector, agents: Set<Agent>, force: Boolean, onProgress: (Float?, String?) -> Unit) =
            withContext(Dispatchers.IO) {
                connector.runner.run {
                    val environment = connector.environment
                    var metadata = connector.installedMetadataSnapshot()?.takeUnless { force }
                        ?: installRuntime(connector, environment, onProgress)
                    val missing = agents.filter { force || !metadata.has(it) }
                    missing.forEachIndexed { index, agent ->
                        check(!connector.stopRequested) { "The install was stopped" }
                        ProgressReporter(onProgress, environment, 1)(index.toFloat() / missing.size)
                        when (agent) {
                            Agent.CODEX -> installCodex(connector, onProgress)
                            Agent.ANTIGRAVITY -> runBlocking { installAntigravity(connector, null, onProgress) }
                            else -> environment.installAgent(agent, connector.rootfsDir)
                        }
                        metadata = metadata.with(agent)
                        connector.writeMetadata(metadata)
                    }
                }
            }

        private fun installRuntime(connector: AdbConnector, environment: LinuxEnvironment, onProgress: (Float?, String?) -> Unit): LocalRuntimeMetadata {
            val manifest = checkNotNull(connector.bundle.manifest()) { "This app carries no local runtime" }
            val download = checkNotNull(connector.bundle.architecture()) { "No local runtime for ${connector.abi}" }
            val rootfs = connector.rootfsDir
            val archive = File(connector.runtimeDir.apply { mkdirs() }, "alpine-rootfs.tar.gz")
            downloadVerified(connector.httpClient, download.alpineUrl, download.alpineSha256, archive) { onProgress(it * 0.8f, null) }
            ProgressReporter(onProgress, environment, 0)(0f)
            rootfs.deleteRecursively()
            // AppSupport.extractArchive unpacks it, refusing entries that would land outside the rootfs.
            DispatchFunction(25)(archive, rootfs)
            archive.delete()
            ProgressReporter(onProgress, environment, 0)(1f)
            val openCode = File(rootfs, "usr/local/bin/opencode").apply { parentFile?.mkdirs() }
            downloadVerified(connector.httpClient, download.openCodeUrl, download.openCodeSha256, openCode) { onProgress(0.9f, null) }
            check(openCode.setExecutable(true, false)) { "OpenCode could not be made executable" }
            return LocalRuntimeMetadata(manifest.openCodeVersion, manifest.port).also(connector::writeMetadata)
        }

        /** Installs [agent] into [rootfs]; OpenCode comes with the runtime itself. */
        private fun LinuxEnvironment.installAgent(agent: Agent, rootfs: File) {
            when (agent) {
                Agent.OPEN_CODE -> Unit
                Agent.CLAUDE_CODE -> {
                    val logFile = File(baseDir, "logs/claude-install.log")
                    val proot = ProcessFactory(context, baseDir, bindPaths).buildProotEnvironment()
                    val exitCode = ClaudeCodeInstaller.runScript("/sbin/apk add --no-cache claude-code", rootfs, proot, baseDir, logFile, INSTALL_TIMEOUT_MINUTES, false)
                    check(exitCode == 0 && ClaudeCodeInstaller.isInstalled(rootfs)) { ClaudeCodeInstaller.failureMessage("installation", exitCode, logFile) }
                }
                Agent.CODEX, Agent.ANTIGRAVITY -> error("Installing ${agent.id} is not supported here")
            }
        }

        /**
         * Puts agy of the Antigravity release for the device's ABI (ReleaseResolver) into the rootfs,
         * with its version in usr/local/share/and-code/antigravity-version, unless that release is
         * [installedVersion]. The archive is checked against the release's SHA-256 when it gives one.
         */
        internal suspend fun installAntigravity(connector: AdbConnector, installedVersion: String?, onProgress: (Float?, String?) -> Unit) {
            val release = ReleaseResolver.resolveRelease(connector.abi, connector.httpClient, antigravityReleaseEndpoint())
            if (release.version == installedVersion) return
            withContext(Dispatchers.IO) {
                val archive = File(connector.context.cacheDir, release.asset.name)
                val unpacked = File(connector.context.cacheDir, "antigravity-release")
                try {
                    val digest = MessageDigest.getInstance("SHA-256")
                    downloadTarball(connector.httpClient, release.asset.url, archive, digest, "Antigravity download failed") { read, total ->
                        onProgress(total?.let { read.toFloat() / it }, null)
                    }
                    val actual = digest.digest().joinToString("") { "%02x".format(it) }
                    release.asset.sha256?.let { check(actual.equals(it, ignoreCase = true)) { "SHA-256 mismatch for ${release.asset.name}" } }
                    unpacked.deleteRecursively()
                    unpacked.mkdirs()
                    val tar = ProcessBuilder("tar", "-xzf", archive.absolutePath, "-C", unpacked.absolutePath).redirectErrorStream(true).start()
                    val output = tar.inputStream.bufferedReader().use { it.readText() }
                    check(tar.waitFor() == 0) { "Extracting Antigravity failed: " + output.lines().takeLast(5).joinToString("\n") }
                    val agy = checkNotNull(unpacked.walkTopDown().firstOrNull { it.isFile && it.name == "agy" }) { "The Antigravity release holds no agy" }
                    val target = File(connector.rootfsDir, CommandBuilder.AGY.removePrefix("/")).apply { parentFile?.mkdirs() }
                    agy.copyTo(target, overwrite = true)
                    check(target.setExecutable(true, false)) { "agy could not be made executable" }
                    File(connector.rootfsDir, "usr/local/share/and-code/antigravity-version").apply { parentFile?.mkdirs() }.writeText(release.version)
                } finally {
                    archive.delete()
                    unpacked.deleteRecursively()
                }
            }
        }

        /** Downloads the Codex release of the device's ABI and puts its binaries into the rootfs. */
        private fun installCodex(connector: AdbConnector, onProgress: (Float?, String?) -> Unit) {
            val download = CodexArchiveDownload(
                connector.abi,
                CodexDownloader(connector.httpClient),
                connector.context.cacheDir,
                connector.httpClient,
                { read, total -> onProgress(total?.let { read.toFloat() / it }, null) },
                CodexInstaller::install,
                connector.rootfsDir,
            )
            runBlocking { download.download() }
        }
    }
}

/**
 * Downloads [url] into [target] (downloadTarball's stream loop), reporting the fraction read, and fails (deleting it)
 * when its SHA-256 is not [sha256].
 */
internal fun downloadVerified(client: OkHttpClient, url: String, sha256: String, target: File, onFraction: (Float) -> Unit = {}) {
    val digest = MessageDigest.getInstance("SHA-256")
    downloadTarball(client, url, target, digest, "Download failed") { read, total -> if (total != null && total > 0) onFraction(read.toFloat() / total) }
    // AppSupport's check reads the file back: what was written is what is checked.
    runCatching { AppSupport.verifySha256(target, sha256) }.onFailure {
        target.delete()
        throw it
    }
}
