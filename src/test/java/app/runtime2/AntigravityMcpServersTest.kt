/*
 * Checks that the provider lists MCP servers from the mcpServers object of agy's JSON config
 * inside the runtime's rootfs, and that removing one by name rewrites the file while leaving the
 * file's other keys alone. The manager's runtime lambda reads the mutable installed flag whenever
 * it is called, so a test can take the runtime away by setting the flag to false. With no runtime
 * or no config file, nothing is listed and nothing is removed.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.McpServer
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Antigravity provider's MCP servers: listed from agy's config file in the rootfs, removed from it. */
@RunWith(RobolectricTestRunner::class)
class AntigravityMcpServersTest {
    private val dir = Files.createTempDirectory("agy-mcp").toFile()
    private val rootfs = File(dir, "rootfs")
    /**
     * The config sits under root/ inside the rootfs, the home of the root user, and not under the
     * test's own home.
     */
    private val config = File(rootfs, "root/.gemini/config/mcp_config.json")
    private var installed = true
    private val provider = AntigravityProvider(
        AntigravityManager(dir, {
            if (installed) InstalledRuntime(LocalRuntimeMetadata("1", 1), ProotContext(File("/bin/false"), emptyMap()), rootfs, null, null) else null
        }, { "" }),
    )

    @Test
    fun listsAndRemovesServersOfTheConfigFile() = runBlocking {
        config.parentFile!!.mkdirs()
        // Worked cases: serverUrl gives a remote server with that url; command gives a local
        // server whose command list holds only the command, without its args; a blank command
        // gives a local server with no command; "odd", not an object, is left out; theme is not a
        // server.
        config.writeText(
            """{"theme":"dark","mcpServers":{"docs":{"serverUrl":"https://mcp.example/sse"},""" +
                """"files":{"command":"npx","args":["-y","fs"]},"blank":{"command":"  "},"odd":"x"}}""",
        )
        assertEquals(
            listOf(
                McpServer("docs", type = "remote", url = "https://mcp.example/sse"),
                McpServer("files", type = "local", command = listOf("npx")),
                McpServer("blank", type = "local"),
            ),
            provider.mcpServers(),
        )

        // The first removal finds "files" and returns true; the second finds nothing under that
        // name and returns false.
        assertTrue(provider.disconnectMcpServer("files"))
        assertFalse(provider.disconnectMcpServer("files"))
        val saved = JSONObject(config.readText())
        assertEquals("dark", saved.getString("theme"))
        // Only "files" is gone from the saved file; "odd", never listed, is kept.
        assertEquals(setOf("docs", "blank", "odd"), saved.getJSONObject("mcpServers").keys().asSequence().toSet())
        assertEquals(listOf("docs", "blank"), provider.mcpServers().map { it.name })
    }

    @Test
    fun noRuntimeOrNoFileMeansNoServers() = runBlocking {
        // The config file does not exist yet, so nothing is listed and nothing can be removed.
        assertEquals(emptyList<McpServer>(), provider.mcpServers())
        assertFalse(provider.disconnectMcpServer("docs"))
        // With no runtime, even an existing config file yields no servers and no removal.
        installed = false
        config.parentFile!!.mkdirs()
        config.writeText("""{"mcpServers":{"docs":{"serverUrl":"https://mcp.example/sse"}}}""")
        assertEquals(emptyList<McpServer>(), provider.mcpServers())
        assertFalse(provider.disconnectMcpServer("docs"))
    }
}
