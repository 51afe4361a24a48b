package app.runtime2

import com.dalvaro.andcode.core.api.TestServers
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit

/**
 * The agent CLIs the local runtime runs, put where the app expects them in its rootfs (what the installs do on a
 * phone): the real npm packages, installed under target/ when missing, and the model stand-ins they talk to.
 */
object AgentClis {
    const val CLAUDE_CODE_VERSION = "2.1.351"
    private val root = File(System.getProperty("user.dir"))

    /** The npm package [spec] under target/[name]; [binary] is a path inside its node_modules. */
    private fun npmPackage(name: String, spec: String, binary: String): File {
        val prefix = File(root, "target/$name")
        val file = File(prefix, "node_modules/$binary")
        if (!file.exists()) {
            val npm = ProcessBuilder("npm", "install", "--prefix", prefix.path, "--no-audit", "--no-fund", spec)
                .redirectErrorStream(true).redirectOutput(File.createTempFile("npm", ".log")).start()
            check(npm.waitFor(15, TimeUnit.MINUTES) && npm.exitValue() == 0 && file.exists()) { "npm could not install $spec" }
        }
        return file
    }

    /** The Claude Code CLI at usr/bin/claude of [rootfs] (a link, as the package's binary is large), with its permission bridge. */
    fun installClaude(rootfs: File) {
        val cli = npmPackage("claude-code", "@anthropic-ai/claude-code@$CLAUDE_CODE_VERSION", "@anthropic-ai/claude-code/bin/claude.exe")
        val target = File(rootfs, "usr/bin/claude").apply { parentFile.mkdirs(); delete() }
        runCatching { Files.createLink(target.toPath(), cli.toPath()) }.onFailure { cli.copyTo(target) }
        target.setExecutable(true)
        // The permission bridge the package brings (stubs/claude-code), a hook its managed settings name.
        File(root, "stubs/claude-code/permission-bridge.js").copyTo(File(rootfs, "usr/lib/claude-code/permission-bridge.js"), true).setExecutable(true)
        File(root, "stubs/claude-code/managed-settings.json").copyTo(File(rootfs, "etc/claude-code/managed-settings.json"), true)
    }

    /** stubs/anthropic-messages, and the CLI's settings in [home] pointing it there. */
    fun anthropicStandIn(home: File): TestServers.Server {
        val port = TestServers.freePort()
        val process = ProcessBuilder("node", "stubs/anthropic-messages/server.js", "$port").redirectErrorStream(true).start()
        check(process.inputStream.bufferedReader().readLine()?.startsWith("listening") == true) { "the messages stand-in did not start" }
        File(home, ".claude").mkdirs()
        File(home, ".claude/settings.json").writeText(
            """{"env":{"ANTHROPIC_BASE_URL":"http://127.0.0.1:$port","ANTHROPIC_API_KEY":"sk-ant-stand-in",""" +
                """"DISABLE_TELEMETRY":"1","CLAUDE_CODE_DISABLE_NONESSENTIAL_TRAFFIC":"1"}}""",
        )
        return TestServers.Server(process, port)
    }
}
