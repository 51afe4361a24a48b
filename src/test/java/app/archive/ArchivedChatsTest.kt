package app.archive

import android.os.Looper
import app.session.ProviderLocation
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.core.api.TestServers
import com.dalvaro.andcode.data.connection.ConnectionProfile
import connection.ProfileConnection
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The archived-chats screen's view model against a real OpenCode server: listing and deleting a chat. */
@RunWith(RobolectricTestRunner::class)
class ArchivedChatsTest {
    private val profile = ConnectionProfile(id = "server", name = "Server", baseUrl = server.baseUrl)
    private val connection = ProfileConnection(profile, ProtocolDetectingOpenCodeApi(profile), ProviderLocation.LOCAL)

    private fun SessionViewModel.awaitState(done: (ArchiveUiState) -> Boolean): ArchiveUiState {
        val until = System.currentTimeMillis() + 30_000
        while (!done(readOnlyState.value) && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return readOnlyState.value.also { assertTrue("state: $it", done(it)) }
    }

    @Test
    fun anArchivedChatIsListedAndDeleted() {
        val archived = runBlocking {
            connection.createSession("Old chat", workDir.path).also { connection.archiveSession(it.id) }
        }
        val refreshed = mutableListOf<Any?>()
        val viewModel = SessionViewModel({ listOf(connection) }, { Unit }, { refreshed += it; Unit })

        val chat = viewModel.awaitState { !it.loading }.chats.single { it.session.id == archived.id }
        viewModel.loadItems(HistoryAction.Delete, listOf(chat), DeleteOperation as Function3<*, *, *, *>)
        val state = viewModel.awaitState { it.outcome != null }

        assertEquals(ArchiveOutcome(HistoryAction.Delete, 1, 0, null, null), state.outcome)
        assertEquals(false to emptyList<ArchivedChat>(), state.busy to state.chats.filter { it.session.id == archived.id })
        assertEquals(listOf(listOf(chat)), refreshed)
        assertTrue(runBlocking { connection.listArchivedSessions(null) }.none { it.id == archived.id })
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val openCode = TestServers.RealOpenCode()
        private val model get() = openCode.model
        private val server get() = openCode.server
        private val workDir get() = openCode.workDir
    }
}
