/*
 * Checks that McpConfigManager writes one server spec into each agent config the spec names under
 * the temp folder's root home, and removes it agent by agent. It also checks that refused specs
 * and a malformed existing config leave the other config unwritten.
 */
package app.runtime2

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** MCP servers written into, and removed from, the config files of the agents in a runtime's home. */
@RunWith(RobolectricTestRunner::class)
class McpConfigManagerTest {
    @get:Rule
    val temp = TemporaryFolder()
    /**
     * This is lazy because the rule creates temp.root only once a test starts, and reading it
     * while the class is constructed would throw.
     */
    private val manager by lazy { McpConfigManager { listOf(temp.root) } }
    private val openCode get() = File(temp.root, "root/.config/opencode/opencode.json")
    private val claude get() = File(temp.root, "root/.claude.json")
    private val docs = McpServerSpec("docs", command = listOf("npx", "-y", "srv"), environment = mapOf("A" to "1"), agents = setOf("opencode", "claude"))

    @Test
    fun aServerGoesIntoEachChosenAgentsConfigAndIsRemovedAgain() {
        manager.addServer(docs)
        val entry = JSONObject(openCode.readText()).getJSONObject("mcp").getJSONObject("docs")
        assertEquals("local", entry.getString("type"))
        assertEquals("1", entry.getJSONObject("environment").getString("A"))
        assertTrue(JSONObject(claude.readText()).getJSONObject("mcpServers").has("docs"))
        assertFalse(File(temp.root, "root/.gemini/config/mcp_config.json").exists())

        // Removing with one agent named returns 1, and the agent left out keeps its entry.
        assertEquals(1, manager.removeServer("docs", setOf("opencode")))
        assertFalse(JSONObject(openCode.readText()).getJSONObject("mcp").has("docs"))
        assertTrue(JSONObject(claude.readText()).getJSONObject("mcpServers").has("docs"))
    }

    @Test
    fun refusedSpecsAndAnUnreadableConfigChangeNoFile() {
        assertThrows(IllegalArgumentException::class.java) { manager.addServer(docs.copy(url = "https://mcp.example")) }
        assertThrows(IllegalArgumentException::class.java) { manager.addServer(docs.copy(name = "and-code-android")) }
        // Because this config is not valid JSON, addServer throws IllegalStateException, and the
        // other agent's config is never created.
        claude.apply { parentFile!!.mkdirs() }.writeText("{broken")
        assertThrows(IllegalStateException::class.java) { manager.addServer(docs) }
        assertFalse(openCode.exists())
    }
}
