package app.chat2

import app.preview.LifecycleHelper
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

/** Opening a workspace points the preview at its browser status file and, in agent mode, takes the browser back from the user. */
@RunWith(RobolectricTestRunner::class)
class BrowserStatusTest {
    @get:Rule val folder = TemporaryFolder()

    @Test
    fun agentModeTakesTheBrowserBack() = runBlocking {
        val status = File(folder.root, ".and-code/browser-status.json")
        status.parentFile!!.mkdirs()
        status.writeText("""{"state":"user"}""")

        LifecycleHelper.refresh(true)
        BrowserStatusWriter(folder.root).run()
        assertEquals(status, LifecycleHelper.browserStatusFile)
        assertEquals("user", JSONObject(status.readText()).getString("state"))

        LifecycleHelper.refresh(false)
        BrowserStatusWriter(folder.root).run()
        assertEquals("agent", JSONObject(status.readText()).getString("state"))

        BrowserStatusWriter(null).run()
        assertNull(LifecycleHelper.browserStatusFile)
    }
}
