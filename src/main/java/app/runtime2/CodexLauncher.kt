/*
 * Builds the environment and the command line for running the app-server inside the configured
 * rootfs. buildEnvironment layers fixed home, terminal and certificate variables over the process
 * environment. buildShellCommand wraps a shell script with the ProcessFactory command prefix.
 */
package app.runtime2

import app.drag.JsonLookup
import app.shared.ProcessFactory
import java.io.File

internal object CodexLauncher {
    val APP_SERVER_ARGS = listOf(
        "-c",
        "features.default_mode_request_user_input=true",
        "app-server",
    )

    /**
     * Later maps win on key clashes, so these fixed values override the same keys from the base
     * environment. A null or blank token adds no GH_TOKEN.
     */
    fun buildEnvironment(
        config: RuntimeConfig,
        commandWork: File,
        githubToken: String?,
    ): Map<String, String> =
        JsonLookup.processEnvironment(config.commandSuite.environment(), commandWork) +
            mapOf(
                "HOME" to "/root",
                "CODEX_HOME" to "/root/.codex",
                "TERM" to "xterm-256color",
                "SSL_CERT_FILE" to "/etc/ssl/certs/ca-certificates.crt",
                "SSL_CERT_DIR" to "/etc/ssl/certs",
            ) +
            githubToken?.takeIf { it.isNotBlank() }
                ?.let { mapOf("GH_TOKEN" to it) }
                .orEmpty()

    /**
     * The Codex app-server and the workspace's shell commands, run in the runtime [installer] has
     * installed (looked up at each launch; none installed fails the launch) with /workspace as [workspace].
     */
    fun processManager(installer: AdbConnector, workspace: File, githubToken: () -> String?): ProcessManager {
        fun config() = checkNotNull(installer.installedRuntime()) { "Local runtime is not installed" }
        return ProcessManager(
            listOf("/usr/local/bin/codex") + APP_SERVER_ARGS,
            workspace,
            { buildEnvironment(config(), workspace, githubToken()) },
            { script -> buildShellCommand(config(), workspace, "/workspace", script) },
        )
    }

    fun buildShellCommand(
        config: RuntimeConfig,
        commandWork: File,
        envWorkdir: String,
        script: String,
    ): List<String> =
        buildList {
            addAll(ProcessFactory.commandPrefix(config.commandSuite, config.rootfs, commandWork))
            // After the prefix come -w and envWorkdir, and then the whole script is passed as a
            // single argument to /bin/sh -c.
            add("-w")
            add(envWorkdir)
            add("/bin/sh")
            add("-c")
            add(script)
        }
}
