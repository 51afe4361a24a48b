/*
 * Runs AttachmentImporter.load on files written to the cache directory and checks its prepared
 * attachments and failed files. The selected session decides the route. With none selected,
 * readable text is inlined as a data URL and binary content is refused. With a local session, the
 * file is copied under the chat's sessionDirectory and only that workspace path is carried.
 */
package app.chat2

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import app.agent.Agent
import app.chat.ChatUiState
import app.session.ActiveChatSession
import app.session.ProviderLocation
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.lang.reflect.Proxy

/** A picked file becomes a prompt attachment: text is sent as text, binary is dropped, a local session gets it saved into its workspace. */
@RunWith(RobolectricTestRunner::class)
class AttachmentImporterTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Writes the bytes to a fresh temp file in the cache directory and returns its file Uri.
     */
    private fun picked(bytes: ByteArray): Uri = Uri.fromFile(File.createTempFile("pick", null, context.cacheDir).apply { writeBytes(bytes) })

    @Test
    fun aPickedFileIsSentAsTextDroppedOrSavedIntoTheLocalWorkspace() = runBlocking {
        // sessionDirectory is the workspace path that the local case saves under.
        val chat = mutableStateOf(ChatUiState(sessionDirectory = "/workspace/proj"))
        val remote = mutableStateOf<ActiveChatSession?>(null)
        val text = AttachmentImporter(context, picked("hello".toByteArray()), remote, chat).load()
        // The picked bytes come back base64-encoded in a text/plain data URL.
        assertEquals("data:text/plain;base64,aGVsbG8=", text.prepared.single().attachment.url)
        val binary = AttachmentImporter(context, picked(byteArrayOf(0, 1, 2)), remote, chat).load()
        // The bytes 0, 1 and 2 are treated as binary, so nothing is prepared and one file is
        // reported as failed.
        assertEquals(0, binary.prepared.size)
        assertEquals(1, binary.failedFiles.size)

        // The proxy implements ActiveChatSession but answers only getLocation and getAgent. Any
        // other call throws, so the test fails if load needs more of the session.
        val local = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ActiveChatSession::class.java)) { _, method, _ ->
            when (method.name) {
                "getLocation" -> ProviderLocation.LOCAL
                "getAgent" -> Agent.OPEN_CODE
                else -> throw UnsupportedOperationException(method.name)
            }
        } as ActiveChatSession
        val saved = AttachmentImporter(context, picked("hello".toByteArray()), mutableStateOf(local), chat).load().prepared.single().attachment
        // Not a kind the agent reads natively: only the saved file's workspace path travels.
        assertEquals("", saved.url)
        // The saved path lies under sessionDirectory with an attachment- prefix. The path itself
        // is the failure message.
        assertTrue(saved.workspacePath!!, saved.workspacePath!!.startsWith("/workspace/proj/attachment-"))
        // The workspace path maps onto files/runtime on the device, and the file there holds the
        // picked bytes.
        assertEquals("hello", File(context.filesDir, "runtime" + saved.workspacePath).readText())
    }
}
