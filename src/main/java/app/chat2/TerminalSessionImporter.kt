/*
 * Looks for terminal sessions through ClaudeCodeStarter and reports what it found in snackbars,
 * with an option to open the project that has the most sessions. importSessions clears the
 * importing flag whatever the outcome. It then groups the sessions by normalized directory and
 * builds one summary message. It offers an action only when the top project differs from the
 * directory the chat UI state already shows. Taking the action resets the chat view model's
 * session, clears the loading state and opens the chat route.
 */
package app.chat2

import android.content.Context
import android.util.Log
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import app.chat.ChatUiState
import app.chat.ChatViewModel
import app.runtime2.ClaudeCodeAuth
import app.runtime2.ImportedProjectCount
import app.runtime2.normalizeDirectory
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.OpenCodeSession
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.compose.material3.DrawerState

class TerminalSessionImporter(
    private val app: AndCodeApplication,
    private val importingState: MutableState<Boolean>,
    private val terminalHost: ChatViewModel,
    private val sessionNavigator: DrawerState,
    private val navigator: NavController,
    private val loadingState: MutableState<Any?>,
    private val scope: CoroutineScope,
    private val dialogs: SnackbarHostState,
    private val settingsState: State<ChatUiState>,
    private val context: Context,
) {

    suspend fun importSessions() {
        val found: List<OpenCodeSession> =
            try {
                // The lookup runs on Dispatchers.IO. The repository refresh in also runs back on
                // the caller's context, and only when at least one session was found.
                withContext(Dispatchers.IO) { ClaudeCodeStarter(app).run() }
                    .also { sessions ->
                        if (sessions.isNotEmpty()) {
                            app.sessionManager.reloadSessions()
                        }
                    }
            } catch (error: CancellationException) {
                // Cancellation is rethrown so the coroutine stops rather than being reported as a
                // failed import.
                throw error
            } catch (error: Exception) {
                Log.w("AndCodeApp", "Importing terminal sessions failed", error)
                dialogs.showSnackbar(context.getString(R.string.main_screen_import_sessions_failed, context.getString(R.string.terminal)))
                // A failure yields an empty list, so once the error snackbar is dismissed the
                // "none found" snackbar follows it.
                emptyList()
            } finally {
                // Runs on success, failure and cancellation alike, so the importing flag never
                // stays set.
                importingState.value = false
            }

        if (found.isEmpty()) {
            dialogs.showSnackbar(context.getString(R.string.main_screen_import_sessions_none))
            return
        }

        // Null or blank directories are counted under "/workspace". The label is the last path
        // segment: "/home/a/proj/" gives "proj", while "/" trims to empty and falls back to the
        // directory itself. Projects are sorted by descending count, and ties keep their
        // first-seen order.
        val projects =
            found
                .groupingBy { ClaudeCodeAuth.normalizeDirectory(it.directory?.takeUnless { value -> value.isBlank() } ?: "/workspace") }
                .eachCount()
                .map { (directory, sessionCount) ->
                    ImportedProjectCount(
                        directory = directory,
                        displayName = directory.trimEnd('/').substringAfterLast('/').ifBlank { directory },
                        count = sessionCount,
                    )
                }.sortedWith(compareByDescending<ImportedProjectCount> { it.count })
        val projectSummary = projects.joinToString(", ") { project ->
            context.getString(
                R.string.main_screen_import_sessions_project_summary,
                project.displayName,
                context.resources.getQuantityString(R.plurals.main_screen_import_sessions_project_sessions, project.count, project.count),
            )
        }
        val message = context.resources.getQuantityString(R.plurals.main_screen_import_sessions_found, found.size, found.size, projectSummary)
        val state = settingsState.value
        // The session directory takes precedence over the selected workspace path. It is
        // normalized the same way as the grouping keys so the comparison below matches.
        val selectedDirectory = state.sessionDirectory ?: state.selectedWorkspacePath
        val targetProject = projects.firstOrNull()
        val currentDirectory = selectedDirectory?.takeUnless { it.isBlank() }?.let(ClaudeCodeAuth::normalizeDirectory)
        // This is null when nothing was grouped or when the top project is already current; then
        // no action is shown and the snackbar is short.
        val navigationDirectory = targetProject?.directory?.takeUnless { it == currentDirectory }
        val action = navigationDirectory?.let { context.getString(R.string.main_screen_import_sessions_open_project) }
        val duration = if (navigationDirectory == null) SnackbarDuration.Short else SnackbarDuration.Long
        val dialogResult = dialogs.showSnackbar(message, action, duration = duration)
        // Navigation happens only if the user pressed the action, not if the snackbar timed out or
        // was dismissed.
        if (dialogResult == SnackbarResult.ActionPerformed && navigationDirectory != null) {
            scope.launch { sessionNavigator.close() }
            loadingState.value = null
            // The session is reset before the project directory is handed to setSessionIdIfAbsent.
            // The chat route is then opened single-top, so repeated taps don't stack copies.
            terminalHost.resetSession()
            terminalHost.setSessionIdIfAbsent(navigationDirectory)
            navigator.navigate("chat") { launchSingleTop = true }
        }
    }
}
