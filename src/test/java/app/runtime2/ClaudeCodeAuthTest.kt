package app.runtime2

import app.project.ErrorCode
import app.project.WorkspaceException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

/** The runtime's server password on disk, the checks before a file edit, and rate-limit parsing. */
class ClaudeCodeAuthTest {
    @get:Rule val folder = TemporaryFolder()

    @Test
    fun passwordIsStoredThenAPendingOneIsAdopted() {
        val dir = folder.newFolder("runtime")
        ClaudeCodeAuth.pendingPassword = null
        val first = ClaudeCodeAuth.serverPassword(dir)
        assertEquals(first, File(dir, "server-password").readText())
        assertEquals(first, ClaudeCodeAuth.serverPassword(dir))
        // A launch that died after writing its pending password: the next read adopts it.
        File(dir, "server-password.pending").writeText("left-over\n")
        assertEquals("left-over", ClaudeCodeAuth.serverPassword(dir))
        assertEquals("left-over", File(dir, "server-password").readText())
        assertTrue(!File(dir, "server-password.pending").exists())
        // While a launch holds its password in memory, a pending file is not adopted.
        File(dir, "server-password.pending").writeText("other")
        ClaudeCodeAuth.pendingPassword = "other"
        assertEquals("left-over", ClaudeCodeAuth.serverPassword(dir))
        ClaudeCodeAuth.discardPendingPassword(dir)
        assertNotEquals(first, generatePassword())
    }

    @Test
    fun editableFileChecks() {
        val workspace = folder.newFolder("ws")
        File(workspace, "a.txt").writeText("hello")
        File(folder.root, "outside.txt").writeText("x")
        File(workspace, "big.txt").writeBytes(ByteArray(262_145) { 'a'.code.toByte() })
        File(workspace, "bin.dat").writeBytes(byteArrayOf(1, 0, 2))
        assertEquals("hello", String(readEditableBytes(ClaudeCodeAuth.resolveEditableFile(workspace, "a.txt"))))
        assertCode(ErrorCode.OUTSIDE_WORKSPACE) { ClaudeCodeAuth.resolveEditableFile(workspace, "../outside.txt") }
        assertCode(ErrorCode.OUTSIDE_WORKSPACE) { ClaudeCodeAuth.resolveEditableFile(workspace, "../missing.txt") }
        assertCode(ErrorCode.NOT_FOUND) { ClaudeCodeAuth.resolveEditableFile(workspace, "missing.txt") }
        assertCode(ErrorCode.TOO_LARGE) { ClaudeCodeAuth.resolveEditableFile(workspace, "big.txt") }
        assertCode(ErrorCode.BINARY) { readEditableBytes(ClaudeCodeAuth.resolveEditableFile(workspace, "bin.dat")) }
        File(workspace, "bad.txt").writeBytes(byteArrayOf(0xC3.toByte(), 0x28))
        assertCode(ErrorCode.BINARY) { readEditableBytes(File(workspace, "bad.txt")) }
    }

    @Test
    fun rateLimitsKeyedSingleAndClamped() {
        val keyed = Json.parseToJsonElement(
            """{"rateLimitsByLimitId":{"codex":{"primary":{"usedPercent":130,"resetsAt":"2026-01-01T00:00:00Z"}},
               "other":{"limitName":" ","secondary":{"used_percent":-5,"resets_at":1700000000}},"empty":{}}}""",
        ).jsonObject
        val snapshot = parseRateLimits(keyed)!!
        assertEquals(listOf("codex", "other"), snapshot.limits.map { it.limitId })
        assertEquals(100f, snapshot.limits[0].primary!!.usedPercent)
        assertEquals(1767225600L, snapshot.limits[0].primary!!.resetsAt)
        assertNull(snapshot.limits[1].limitName)
        assertEquals(0f, snapshot.limits[1].secondary!!.usedPercent)
        assertEquals(1700000000L, snapshot.limits[1].secondary!!.resetsAt)

        val single = Json.parseToJsonElement("""{"rateLimits":{"limitId":"","primary":{"usedPercent":"12.5"}}}""").jsonObject
        assertEquals("codex", parseRateLimits(single)!!.limits.single().limitId)
        assertNull(parseRateLimits(Json.parseToJsonElement("""{"primary":{}}""").jsonObject))
    }

    private fun assertCode(code: ErrorCode, block: () -> Unit) {
        try {
            block()
            fail("expected $code")
        } catch (e: WorkspaceException) {
            assertEquals(code, e.code)
        }
    }
}
