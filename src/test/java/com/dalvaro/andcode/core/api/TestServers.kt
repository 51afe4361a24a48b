package com.dalvaro.andcode.core.api

import org.junit.rules.ExternalResource
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import java.util.concurrent.TimeUnit

/**
 * Starts the servers the OpenCode client tests talk to, each as a child process on a free loopback
 * port: the real OpenCode server from npm (installed into target/ when missing), the V2 stand-in
 * and the model stand-in from stubs/.
 */
object TestServers {
    const val OPENCODE_VERSION = "1.19.5"
    const val CODEX_VERSION = "0.177.3"
    private val root = File(System.getProperty("user.dir"))

    fun freePort(): Int = ServerSocket(0).use { it.localPort }

    /** A started child process and the port it listens on; close stops it. */
    class Server(val process: Process, val port: Int) : AutoCloseable {
        val baseUrl: String get() = "http://127.0.0.1:$port"

        override fun close() {
            process.destroy()
            if (!process.waitFor(5, TimeUnit.SECONDS)) process.destroyForcibly()
        }
    }

    /** Runs [command] and waits until its output contains [ready], failing with the output otherwise. */
    private fun start(command: List<String>, port: Int, ready: String, dir: File = root, env: Map<String, String> = emptyMap()): Server {
        val log = File.createTempFile("server", ".log")
        val process = ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(log)
            .apply { environment().putAll(env) }.start()
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(60)
        while (!log.readText().contains(ready)) {
            check(process.isAlive && System.nanoTime() < deadline) { "${command.first()} did not start: ${log.readText()}" }
            Thread.sleep(50)
        }
        return Server(process, port)
    }

    /** The model stand-in: streams the prompt's words in reverse order. */
    fun modelStandIn(): Server {
        val port = freePort()
        return start(listOf("node", "stubs/openai-compatible/server.js", "$port"), port, "listening")
    }

    /** The local runtime's release host stand-in; [args] as its usage gives them (--damaged NAME). */
    fun runtimeReleases(vararg args: String): Server {
        val port = freePort()
        return start(listOf("node", "stubs/runtime-releases/server.js", "$port") + args, port, "listening")
    }

    /**
     * The real Codex CLI (npm @openai/codex, installed into target/codex when missing) put where the app runs it,
     * [rootfs]/usr/local/bin/codex, with a config.toml in the rootfs's CODEX_HOME whose model provider is the model
     * stand-in at [modelBaseUrl], in the Responses API's wire form; a command asked to run outside the sandbox waits for approval.
     * The provider stands for OpenAI's and asks for the OpenAI sign-in as OpenAI's does: without that the app-server's
     * account/read reports no account whatever key it was signed in with.
     */
    fun installCodex(rootfs: File, modelBaseUrl: String) {
        val prefix = File(root, "target/codex")
        if (!File(prefix, "node_modules/.bin/codex").exists()) {
            val npm = ProcessBuilder("npm", "install", "--prefix", prefix.path, "--no-audit", "--no-fund", "@openai/codex@$CODEX_VERSION")
                .inheritIO().start()
            check(npm.waitFor() == 0) { "npm install @openai/codex failed" }
        }
        val binary = File(prefix, "node_modules/@openai").walk().first { it.name == "codex" && it.parentFile.name == "bin" && it.path.contains("vendor") }
        val target = File(rootfs, "usr/local/bin/codex").apply { parentFile.mkdirs() }
        runCatching { Files.createLink(target.toPath(), binary.toPath()) }.onFailure { binary.copyTo(target, true) }
        File(rootfs, "root/.codex").mkdirs()
        File(rootfs, "root/.codex/config.toml").writeText(
            """
            model = "echo-1"
            model_provider = "echo"
            approval_policy = "on-request"
            sandbox_mode = "workspace-write"
            [model_providers.echo]
            name = "Echo"
            base_url = "$modelBaseUrl/v1"
            wire_api = "responses"
            requires_openai_auth = true
            """.trimIndent(),
        )
    }

    fun v2StandIn(password: String? = null): Server {
        val port = freePort()
        return start(listOfNotNull("node", "stubs/opencode-v2/server.js", "$port", password), port, "listening")
    }

    /**
     * `opencode serve` with HOME and the XDG folders in [home], and an opencode.json ([openCodeConfig]) whose only
     * provider, "echo", is the model stand-in at [modelBaseUrl].
     */
    fun openCode(home: File, workDir: File, modelBaseUrl: String, writeConfig: Boolean = true, port: Int = freePort()): Server {
        val config = File(home, "config/opencode").apply { mkdirs() }
        if (writeConfig) File(config, "opencode.json").writeText(openCodeConfig(modelBaseUrl))
        val env = mapOf(
            "HOME" to home.path,
            "XDG_CONFIG_HOME" to File(home, "config").path,
            "XDG_DATA_HOME" to File(home, "data").path,
            "XDG_CACHE_HOME" to File(home, "cache").path,
            "XDG_STATE_HOME" to File(home, "state").path,
            "OPENCODE_DISABLE_AUTOUPDATE" to "1",
            "OPENCODE_DISABLE_MODELS_FETCH" to "1",
            "OPENCODE_DISABLE_DEFAULT_PLUGINS" to "1",
            "OPENCODE_DISABLE_LSP_DOWNLOAD" to "1",
        )
        return start(listOf(openCodeBinary(), "serve", "--hostname", "127.0.0.1", "--port", "$port"), port, "listening", workDir, env)
    }

    /** OpenCode's opencode.json whose only provider, "echo", is the model stand-in at [modelBaseUrl]; bash asks first. */
    fun openCodeConfig(modelBaseUrl: String) =
        """
        {
          "autoupdate": false,
          "share": "disabled",
          "model": "echo/echo-1",
          "small_model": "echo/echo-1",
          "permission": { "bash": "ask" },
          "provider": {
            "echo": {
              "npm": "@ai-sdk/openai-compatible",
              "name": "Echo",
              "options": { "baseURL": "$modelBaseUrl/v1", "apiKey": "stand-in" },
              "models": { "echo-1": { "name": "Echo 1" } }
            }
          }
        }
        """.trimIndent()

    /** OPENCODE_BIN, else the npm package under target/opencode-ai, installed there when missing. */
    private fun openCodeBinary(): String {
        System.getenv("OPENCODE_BIN")?.let { return it }
        val prefix = File(root, "target/opencode-ai")
        val binary = File(prefix, "node_modules/.bin/opencode")
        if (!binary.exists()) {
            val npm = ProcessBuilder("npm", "install", "--prefix", prefix.path, "--no-audit", "--no-fund", "opencode-ai@$OPENCODE_VERSION")
                .redirectErrorStream(true).redirectOutput(File.createTempFile("npm", ".log")).start()
            check(npm.waitFor() == 0 && binary.exists()) { "npm could not install opencode-ai@$OPENCODE_VERSION" }
        }
        return binary.path
    }

    /** The real OpenCode server and its model stand-in, started once for a test class (its companion's @ClassRule). */
    class RealOpenCode : ExternalResource() {
        lateinit var home: File
        lateinit var workDir: File
        lateinit var model: Server
        lateinit var server: Server

        override fun before() {
            home = tempDir("opencode-home")
            workDir = File(home, "work").apply { mkdirs() }
            model = modelStandIn()
            server = openCode(home, workDir, model.baseUrl)
        }

        /** The server started again on its port with [config] as its opencode.json. */
        fun restart(config: String) {
            server.close()
            File(home, "config/opencode/opencode.json").writeText(config)
            server = openCode(home, workDir, model.baseUrl, writeConfig = false, port = server.port)
        }

        override fun after() {
            server.close()
            model.close()
            home.deleteRecursively()
        }
    }

    fun tempDir(prefix: String): File = Files.createTempDirectory(prefix).toFile()
}
