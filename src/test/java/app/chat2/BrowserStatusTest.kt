package app.chat2

import app.actions.SettingsLambdas
import app.preview.LifecycleHelper
import app.preview.Mode
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Who drives the preview's browser: opening a workspace points the preview at its status file and, in agent mode,
 * takes the browser back; opening a preview with none shown hands it to the user.
 */
@RunWith(RobolectricTestRunner::class)
class BrowserStatusTest {
    @get:Rule val folder = TemporaryFolder()

    @Test
    fun browserPassesBetweenAgentAndUser() = runBlocking {
        val status = File(folder.root, ".and-code/browser-status.json")
        status.parentFile!!.mkdirs()
        status.writeText("""{"state":"user"}""")
        fun state() = JSONObject(status.readText()).getString("state")

        LifecycleHelper.refresh(false)
        BrowserStatusWriter(folder.root).run()
        assertEquals(status, LifecycleHelper.browserStatusFile)
        assertEquals("agent", state())

        SettingsLambdas(10).invoke()
        assertEquals(Mode.USER to status, LifecycleHelper.currentMode() to LifecycleHelper.currentDirectory)
        assertEquals("user", state())
        BrowserStatusWriter(folder.root).run()
        assertEquals("user", state())

        BrowserStatusWriter(null).run()
        assertNull(LifecycleHelper.browserStatusFile)
    }
}
