package app.dispatch2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ProjectActionsParseTest {
    @Test
    fun readsActionsFileAndKeysTrustOnItsBytes() {
        val text = """{"actions":[{"label":"Test","command":"npm test","confirm":true},{"label":"Shell","command":"bash","interactive":true}]}"""
        val parsed = ConfigParser.parse(text, ActionSource.PROJECT) as Parsed
        assertEquals(
            listOf(
                ProjectAction("Test", "npm test", true, false, ActionSource.PROJECT),
                ProjectAction("Shell", "bash", false, true, ActionSource.PROJECT),
            ),
            parsed.actions,
        )
        // No global file means no actions; an unknown key makes the file malformed.
        assertEquals(Parsed(emptyList()), ConfigParser.parse(null, ActionSource.GLOBAL))
        assertTrue(ConfigParser.parse("""{"actions":[],"extra":1}""", ActionSource.PROJECT) is Malformed)

        // Any edit of the file changes the hash that trust is stored under.
        val file = ProjectFile(text.toByteArray())
        assertEquals(64, file.hash.value.length)
        assertNotEquals(file.hash.value, ProjectFile(text.replace("npm test", "rm -rf /").toByteArray()).hash.value)

        assertEquals("cd '/workspace/it'\\''s' && npm test", ShellQuoter.renderCommand("npm test", "/workspace/it's"))
    }
}
