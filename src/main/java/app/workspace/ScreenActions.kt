/*
 * Packs several unrelated screen callbacks into one Function1, chosen by the kind code, with an
 * owner and four untyped slots whose meaning depends on that kind. Kind 0 fills a LazyListScope
 * with the projects screen. Kind 1 handles preview commands, kind 2 imports a picked Uri, kind 3
 * opens a workspace in chat, and any other kind opens a repository item. Each branch casts its
 * argument and slots to the types it expects, so a kind paired with mismatched constructor
 * arguments fails with a ClassCastException when invoked. The secondary constructors only reorder
 * their parameters into the primary one.
 */
package app.workspace

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ScreenActions private constructor(
    private val kind: Int,
    private val owner: Any?,
    private val stateA: State<*>,
    private val stateB: Any?,
    private val stateC: Any?,
    private val stateD: Any?,
) : Function1<Any?, Unit> {

    /**
     * Always produces kind 1, the preview command handler, with the navigator as owner.
     */
    constructor(
        navigator: AppNavigator,
        stateA: MutableState<*>,
        stateB: MutableState<*>,
        stateC: MutableState<*>,
        stateD: MutableState<*>,
    ) : this(1, navigator, stateA, stateB, stateC, stateD)

    /**
     * Same slots as the next constructor but in another order; the caller supplies the kind.
     */
    constructor(
        owner: Any?,
        stateC: Any?,
        stateA: MutableState<*>,
        stateB: MutableState<*>,
        stateD: Any?,
        kind: Int,
    ) : this(kind, owner, stateA, stateB, stateC, stateD)

    /**
     * Unlike the constructor above, stateB may be any value here, which kinds 2 and 3 need for a
     * scope or context.
     */
    constructor(
        owner: Any?,
        stateC: Any?,
        stateB: Any?,
        stateD: Any?,
        stateA: MutableState<*>,
        kind: Int,
    ) : this(kind, owner, stateA, stateB, stateC, stateD)

    override fun invoke(p1: Any?) {
        when (kind) {
            // Kind 0 slots: stateA is the diagnostics flag, stateB the selected diagnostics
            // snapshot, stateC the log list and stateD the project action callback.
            0 -> {
                val scope = p1 as LazyListScope
                val uiState = owner as ProjectsUiState
                val diagnostics = stateA as MutableState<Boolean>
                val setShowDiagnostics = stateB as MutableState<RuntimeDiagnosticsSnapshot?>
                scope.item { ProjectsHeader(uiState, diagnostics) }
                scope.item { ConnectionSwitcher(setShowDiagnostics) }
                // While loading, the spinner replaces the project rows and the stateD callback is
                // never cast.
                if (uiState.loading) {
                    scope.item { CircularProgressIndicator(modifier = Modifier.padding(16.dp)) }
                } else {
                    val projects = uiState.projects
                    if (projects.isEmpty()) {
                        scope.item { Text(text = "暂无工作区") }
                    } else {
                        val onProjectAction = stateD as (Any?) -> Unit
                        // Project paths serve as LazyList keys, so they must be unique within the
                        // list.
                        scope.items(projects, key = { it.path }) { project ->
                            ProjectItem(project, uiState, onProjectAction, setShowDiagnostics)
                        }
                    }
                }
                // Log rows, the message row and the footer are added after the project section
                // whether or not loading is in progress.
                val logs = stateC as List<RuntimeDiagnosticsSnapshot>
                if (logs.isNotEmpty()) {
                    scope.item { RuntimeDiagnosticsEntry(logs) }
                    scope.items(logs, key = { it.id }) { entry -> RuntimeLogRow(entry) }
                }
                val message = uiState.message
                if (message != null) {
                    scope.item { MessageRow(message) }
                }
                scope.item { ProjectsFooter() }
            }
            1 -> {
                // Kind 1 slots: stateA is the sheet-open flag, stateB the pending guest browser
                // request, stateC the settings and stateD the active preview.
                val command = p1 as PreviewCommand
                val navigator = owner as AppNavigator
                val previewSheetOpen = stateA as MutableState<Boolean>
                val guestBrowserRequest = stateB as MutableState<WebViewRequest?>
                when (command) {
                    is PreviewAction -> {
                        previewSheetOpen.value = false
                        val browserSettings = stateC as State<AppSettingsState>
                        val nativeRequest = WebViewRequest(
                            url = command.url,
                            guestControlled = browserSettings.value.guestControlled && !isLocalPreviewUrl(command.url),
                        )
                        openPreview(stateD as MutableState<ActivePreview?>, guestBrowserRequest, nativeRequest)
                    }
                    is OpenUrlAction -> {
                        previewSheetOpen.value = false
                        // Any pending guest request is dropped before navigating to the guest
                        // browser route.
                        guestBrowserRequest.value = null
                        navigator.navigate(guestBrowserRoute(command.url), NavOptionsSetup(4))
                    }
                    is HandoffAction -> {
                        // Unlike the other commands, a handoff leaves the sheet as it is and only
                        // ends the tutorial, then shows a message for the status file.
                        MainActivity.setTutorialActive(false)
                        MainActivity.pendingTutorialCommand = null
                        MainActivity.state.value = TutorialState.ShowMessage(command.statusFile)
                    }
                }
            }
            2 -> {
                // A null Uri launches nothing.
                val uri = p1 as Uri?
                if (uri != null) {
                    val progress = stateA as MutableState<ExportProgress?>
                    val webViewRequest = stateB as MutableState<WebViewRequest?>
                    val context = stateC as Context
                    val chatViewModel = stateD as ChatViewModel
                    (owner as CoroutineScope).launch {
                        ImportAction(
                            context = context,
                            uri = uri,
                            progress = progress,
                            request = webViewRequest,
                            chatViewModel = chatViewModel,
                        ).run()
                    }
                }
            }
            3 -> {
                val workspace = p1 as WorkspaceInfo
                val scope = stateB as CoroutineScope
                // The refresh and sheet handling start before the selection is cleared and the
                // chat is switched.
                refreshAll(scope, stateD as SheetState)
                val selectedWorkspace = stateA as MutableState<ProjectDirectory?>
                selectedWorkspace.value = null
                val chatViewModel = owner as ChatViewModel
                // The chat is reset before the new session is selected, so the workspace opens
                // from a cleared chat state.
                chatViewModel.reset()
                chatViewModel.selectSession(workspace.path)
                (stateC as AppNavigator).navigate("chat", NavOptionsSetup(11))
            }
            else -> {
                // Every kind not matched above lands here, and the owner must then be a
                // RepositorySource.
                val project = p1 as RepositoryItem
                val currentPath = (owner as RepositorySource).currentPath()
                openRun(
                    stateC as AndCodeApplication,
                    stateB as AppNavigator,
                    stateD as State<AppSettingsState>,
                    stateA as MutableState<ProjectDirectory?>,
                    project.name,
                    currentPath,
                    project.path,
                )
            }
        }
    }
}
