/*
 * Runs the full MainActivity under Robolectric against a real server, which the openCode class
 * rule starts once for every test in the class. The tests talk to that server through a
 * ProfileConnection on its base URL. drawer() seeds chats on the server, connects the app,
 * launches the activity, opens the drawer and waits until the list and the catalog have loaded. It
 * then runs the test body while the activity is still open. Each test acts through the UI and then
 * checks the result on the server through the same connection. It polls with awaitUntil because
 * server work finishes apart from the UI. The notification tests read what was posted from the
 * shadow NotificationManager.
 */
package app.chat2

import com.dalvaro.andcode.waitUntilOnPhone
import com.dalvaro.andcode.passTime
import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.ONBOARDING_COMPLETED
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.PromptRequest
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.core.api.TestServers
import com.dalvaro.andcode.data.connection.ConnectionProfile
import connection.ProfileConnection
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * MainActivity's session drawer over a real OpenCode server the app is connected to: its list, rename, delete,
 * archive, search row and usage line; the session monitor's stalled-session and permission notifications.
 */
@RunWith(RobolectricTestRunner::class)
class SessionDrawerTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
    private val profile = ConnectionProfile(id = "server", name = "Server", baseUrl = openCode.server.baseUrl)
    /**
     * This one connection both seeds the chats and verifies the results. The checks therefore read
     * what the server holds, not what the app has cached.
     */
    private val connection = ProfileConnection(profile, ProtocolDetectingOpenCodeApi(profile))

    /** Lets the phone's time pass (passTime) until [done] holds. */
    private fun awaitUntil(what: String, done: () -> Boolean) {
        // The deadline uses the wall clock, because passTime only moves the test's own clock.
        val deadline = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out: $what" }
            // Each pass moves the compose clock forward 20 ms and also sleeps 20 ms of real time,
            // so server replies arriving on other threads can land. A condition that already holds
            // returns before any wait.
            compose.passTime(20)
            Thread.sleep(20)
        }
    }

    /**
     * Fetches the nodes instead of asserting on them, so the check can be polled without throwing.
     * The text must match a node's text in full.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Creates chats [titles] in the server's work folder, connects the app and opens MainActivity's drawer on them. */
    private fun drawer(vararg titles: String, body: (List<OpenCodeSession>) -> Unit) {
        // apply() writes to disk asynchronously, but it updates the in-memory preferences at once,
        // so the launch below already sees the flag.
        app.preferenceStore().prefs.edit().putBoolean(ONBOARDING_COMPLETED, true).apply()
        // Sessions are created in the order of titles, so the body's first destructured session
        // belongs to the first title.
        val sessions = runBlocking { titles.map { connection.createSession(it, openCode.workDir.path) } }
        // The connection is registered before the list refresh, so the refresh covers the chats
        // just created.
        app.runtimeRegistry().connect(connection)
        app.sessionManager.refreshSessionList()
        // use() closes the scenario only after the body returns, so every body runs with the
        // activity up.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("☰").performClick()
            // Waits up to 30 s until every seeded title shows in the drawer.
            compose.waitUntilOnPhone(30_000) { titles.all(::shown) }
            // The app's own catalog load after connecting (which fetches the session list too) is done, so no list
            // fetched before a delete or archive lands after it.
            awaitUntil("catalog loaded") { app.sessionManager.uiStateFlow.value.let { !it.isRefreshing && it.providers.all.isNotEmpty() } }
            body(sessions)
        }
    }

    private fun select(title: String) {
        // A long click selects the chat, which brings up the selection actions that the callers
        // press next.
        compose.onNodeWithText(title).performScrollTo().performTouchInput { longClick() }
        compose.waitForIdle()
    }

    /** Confirms the delete or archive the drawer asked for on the snackbar. */
    private fun confirm() {
        // The snackbar can appear after a short delay, so the test waits for its OK button before
        // clicking it.
        compose.waitUntilOnPhone(10_000) { shown("OK") }
        compose.onNodeWithText("OK").performClick()
    }

    @Test
    fun theDrawerListsTheChatsUnderTheirProjectAndRenamesOne() = drawer("Alpha chat", "Beta chat") { (alpha) ->
        assertTrue(shown(openCode.workDir.name))
        select("Alpha chat")
        compose.onNodeWithContentDescription(app.getString(R.string.rename_label)).performClick()
        // Targets the editable field that still holds the old title and replaces its whole text.
        compose.onNode(hasSetTextAction() and hasText("Alpha chat")).performTextReplacement("Gamma chat")
        compose.onNodeWithText("OK").performClick()
        // The new title must reach the server before the drawer is checked for it.
        awaitUntil("renamed on the server") { runBlocking { connection.listSessions(null) }.single { it.id == alpha.id }.title == "Gamma chat" }
        compose.waitUntilOnPhone(30_000) { shown("Gamma chat") }
    }

    @Test
    fun theDrawerDeletesAChatOnceConfirmed() = drawer("Doomed chat", "Kept chat") { (doomed) ->
        // Declined on the snackbar: the chat stays, on the server and in the list.
        select("Doomed chat")
        compose.onNodeWithContentDescription(app.getString(R.string.delete)).performClick()
        compose.waitUntilOnPhone(10_000) { shown("OK") }
        // Dismissing the snackbar declines the delete.
        compose.onNodeWithContentDescription("Dismiss").performClick()
        // The chat must still be listed once the snackbar has gone.
        compose.waitUntilOnPhone(10_000) { shown("Doomed chat") && !shown("OK") }
        assertTrue(runBlocking { connection.listSessions(null) }.any { it.id == doomed.id })

        select("Doomed chat")
        compose.onNodeWithContentDescription(app.getString(R.string.delete)).performClick()
        confirm()
        // The chat is gone only after the second attempt, which is confirmed.
        awaitUntil("deleted on the server") { runBlocking { connection.listSessions(null) }.none { it.id == doomed.id } }
        compose.waitUntilOnPhone(30_000) { !shown("Doomed chat") }
        assertTrue(shown("Kept chat"))
    }

    @Test
    fun theDrawerArchivesAChatThatTheLibraryButtonShows() = drawer("Old chat", "Current chat") { (old) ->
        select("Old chat")
        compose.onNodeWithContentDescription(app.getString(R.string.drawer_archive)).performClick()
        confirm()
        // An archived chat moves to the server's archived list instead of being deleted.
        awaitUntil("archived on the server") { runBlocking { connection.listArchivedSessions(null) }.any { it.id == old.id } }
        compose.waitUntilOnPhone(30_000) { !shown("Old chat") }
        // Reopens the drawer to reach the library, where the archived chat shows next to the
        // restore-all action.
        compose.onNodeWithText("☰").performClick()
        compose.onNodeWithText(app.getString(R.string.nav_library)).performClick()
        compose.waitUntilOnPhone(30_000) { shown("Old chat") && shown(app.getString(R.string.archive_restore_all)) }
    }

    @Test
    fun theSearchRowOpensTheMessageSearchOnTheTypedText() {
        // This chat is created before drawer() so it is already on the server when the drawer
        // loads. The loop waits up to 20 s for at least two messages: the prompt and a reply.
        val answered = runBlocking {
            connection.createSession("Zoo chat", openCode.workDir.path).also {
                connection.sendPrompt(it.id, PromptRequest("zebra crossing"))
                withTimeout(20_000) { while (connection.loadMessages(it.id).size < 2) delay(50) }
            }
        }
        drawer("Other chat") {
            compose.onNode(hasSetTextAction() and hasText("Search")).performTextInput("zebra")
            // Clicks the row that shows the typed text but is not the input field itself.
            compose.onNode(hasText("zebra") and !hasSetTextAction()).performClick()
            // The search route: its query is the typed text, and the hit shows the chat and the matching message.
            compose.waitUntilOnPhone(30_000) {
                // A single node must carry both the chat's title and the matching message text.
                compose.onAllNodes(hasText(answered.title) and hasText("zebra crossing")).fetchSemanticsNodes().isNotEmpty()
            }
            // The search screen's own input opens holding the typed query.
            compose.onNode(hasSetTextAction() and hasText("zebra")).assertExists()
        }
    }

    @Test
    fun theUsageLineCountsTheScannedChats() = drawer("Counted chat", "Another counted chat") {
        // The server is shared by every test in the class, so it may hold chats from earlier
        // tests. The count is taken from the server instead of from the two titles seeded here.
        awaitUntil("all sessions listed") { app.sessionManager.sessionEntriesFlow.value.size == runBlocking { connection.listSessions(null) }.size }
        val count = app.sessionManager.sessionEntriesFlow.value.size
        // Once every listed chat is scanned, the line reads the count twice, for example "5 / 5".
        compose.waitUntilOnPhone(30_000) { shown("$count / $count") }
    }

    @Test
    fun aStalledSessionPostsItsNotification() {
        // Notifications can only be posted once this permission is granted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val monitor = app.sessionMonitor()
        val quiet = runBlocking { connection.createSession("Quiet chat", openCode.workDir.path) }
        runBlocking {
            monitor.trackSession(connection, quiet.id, true)
            // Running since before the stall threshold: the periodic pass's refresh diagnoses it.
            monitor.idleSince[quiet.id] = System.currentTimeMillis() - 600_000
            monitor.refreshSession(connection, quiet.id)
        }
        // Exactly one posted notification must carry the stalled title.
        val posted = notifications().single { it.extras.getString(Notification.EXTRA_TITLE) == app.getString(R.string.session_stalled_title) }
        // The big text starts with the chat's title and a line break.
        assertTrue(posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().startsWith("Quiet chat\n"))
    }

    @Test
    fun allowOnThePermissionNotificationAnswersTheServer() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        drawer("Command chat") { (chat) ->
            runBlocking { connection.sendPrompt(chat.id, PromptRequest("run: echo allowed")) }
            awaitUntil("permission notification") { notifications().any { it.actions?.size == 2 } }
            // The first of the two actions is the allow-once answer.
            val allow = notifications().single { it.actions?.size == 2 }.actions.first()
            assertEquals(app.getString(R.string.inbox_allow_once), allow.title)
            // Sends the action's PendingIntent, as tapping the button would.
            allow.actionIntent.send()
            awaitUntil("command ran") {
                // The status is compared in its quoted form, so the test expects the value's
                // string form to include the quotes.
                runBlocking { connection.loadMessages(chat.id) }.any { m -> m.parts.any { it.tool == "bash" && it.state?.get("status").toString() == "\"completed\"" } }
            }
        }
    }

    /**
     * Every notification posted during the test, as recorded by Robolectric's shadow.
     */
    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    companion object {
        @get:ClassRule
        @JvmStatic
        val openCode = TestServers.RealOpenCode()
    }
}
