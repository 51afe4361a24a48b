/*
 * The local runtime's installer side: where the runtime lives under the app's files
 * (runtime/metadata.json, runtime/environment/rootfs with OpenCode in usr/local/bin, and the
 * Antigravity rootfs beside it), what is installed there, the runtime the APK bundles
 * (assets/local-runtime-manifest.json) and the agent instructions the user set. Work on these
 * files goes through runner, one job at a time.
 */
package app.runtime2

import android.content.Context
import app.agent.Agent
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import java.io.File

/** Why the installer's current job is stopped; 1 is a forced reinstall. */
data class RuntimeStopRequest(val reason: Int)

class AdbConnector(
    val context: Context,
    val runtimeDir: File,
    val abi: String,
    val httpClient: OkHttpClient,
    private val agentInstructions: () -> Any?,
) {
    /** Runs the installer's jobs one at a time. */
    val runner = Runner()

    val bundle = Bundle()

    val environmentDir: File get() = File(runtimeDir, "environment")

    val rootfsDir: File get() = File(environmentDir, "rootfs")

    /** Set by stop() so that a running installer job gives up at its next step. */
    @Volatile
    var stopRequested: Boolean = false
        private set

    fun readMetadata(): LocalRuntimeMetadata? = runCatching {
        json.decodeFromString(LocalRuntimeMetadata.serializer(), File(runtimeDir, "metadata.json").readText())
    }.getOrNull()

    fun writeMetadata(metadata: LocalRuntimeMetadata) {
        writeAtomically(runtimeDir, "metadata.json", json.encodeToString(LocalRuntimeMetadata.serializer(), metadata))
    }

    /** The installed runtime, or null when its metadata or rootfs is missing. */
    fun installedRuntime(): InstalledRuntime? {
        val metadata = installedMetadataSnapshot() ?: return null
        val openCode = File(rootfsDir, "usr/local/bin/opencode").takeIf { it.isFile }
        val antigravityRootfs = File(environmentDir, "antigravity-rootfs")
            .takeIf { metadata.has(Agent.ANTIGRAVITY) && it.isDirectory }
        val commandSuite = ProotEnvironmentBuilder(context, runtimeDir, appVersion()).build()
        return InstalledRuntime(metadata, commandSuite, rootfsDir, openCode, antigravityRootfs)
    }

    /** The installed runtime's metadata, or null when nothing is installed. */
    fun installedMetadataSnapshot(): LocalRuntimeMetadata? =
        readMetadata()?.takeIf { rootfsDir.isDirectory }

    /** The instructions for the agents (the system prompt), blank when none are set. */
    fun agentInstructions(): String = agentInstructions.invoke() as? String ?: ""

    fun stop() {
        stopRequested = true
    }

    /** Stops the installer's current job (CodexInstallStarter's forced reinstall). */
    fun stopRuntime(request: RuntimeStopRequest) = stop()

    /** Jobs queued to run after each other on the installer's thread, through [runner]. */
    val actions = Actions()

    /** The runtime directory as the Linux environment the install steps and RuntimeEnvironmentAction work on. */
    val environment: LinuxEnvironment get() = LinuxEnvironment(context, runtimeDir, json, appVersion(), listOf(File(runtimeDir, "workspace").absolutePath + ":/workspace"))

    inner class Actions {
        private val executor = java.util.concurrent.Executors.newSingleThreadExecutor { Thread(it, "runtime-actions").apply { isDaemon = true } }

        fun post(action: () -> Unit) {
            executor.execute { runner.run(action) }
        }
    }

    private fun appVersion(): String =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: ""

    inner class Runner {
        private val lock = Any()

        fun <T> run(job: () -> T): T = synchronized(lock) {
            stopRequested = false
            job()
        }
    }

    /** The runtime this APK carries a manifest for. */
    inner class Bundle {
        /** The bundled manifest as RuntimeHelper checks it, or null when the APK carries none or it fails a check. */
        fun manifest(): LocalRuntimeManifest? = runCatching { RuntimeHelper(context, 0).loadLocalManifest() }.getOrNull()

        /** The bundled runtime as metadata: its OpenCode version and port. */
        fun info(): LocalRuntimeMetadata? = manifest()?.let { LocalRuntimeMetadata(it.openCodeVersion, it.port) }

        /** The download of this device's ABI, or null; its files come from the release host (releaseUrl). */
        fun architecture(): LocalRuntimeArchitecture? = manifest()?.architectures?.get(abi)?.let {
            it.copy(alpineUrl = releaseUrl(it.alpineUrl), openCodeUrl = releaseUrl(it.openCodeUrl))
        }
    }

    companion object {
        val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

        /**
         * [url] of the manifest, on the release host that the system property andcode.runtime.releases
         * names when it is set (its path kept, under that address), else as the manifest gives it.
         */
        fun releaseUrl(url: String): String {
            val host = System.getProperty("andcode.runtime.releases")?.toHttpUrlOrNull() ?: return url
            val path = url.toHttpUrlOrNull()?.encodedPath?.removePrefix("/") ?: return url
            return host.resolve(path)?.toString() ?: url
        }
    }
}
