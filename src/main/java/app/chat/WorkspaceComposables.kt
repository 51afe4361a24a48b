/*
 * Builds one of three screens from values captured at construction: each secondary constructor
 * stores its arguments in fixed capture slots and picks a branch, and invoke casts those slots
 * back to their types when Compose calls it. Branch 0 renders a URL field, branch 1 wires a
 * session view model into the archived-sessions screen, and any other branch wires a connection
 * view model into the connection screen. Callbacks are wrapped in remember so recompositions reuse
 * them.
 */
package app.chat

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.dalvaro.andcode.AndCodeApplication
import app.archive.SessionViewModel
import app.chat.ui2.ArchivedSessionsScreen
import app.chat2.FormActionHandler
import app.chat2.NavigateRouteAction
import app.chat2.OpenSessionAction2
import app.chat2.ServiceActionHandler
import app.chat2.ServiceProvider
import app.chat2.ViewModelFactory
import app.dispatch.CaseDispatch
import app.actions.StateSetter
import app.intents.ContextAction
import app.connection.NavigatorAction
import app.input.UrlField
import app.preview.UrlTarget
import app.workspace.ConnectionViewModel
import app.workspace.ProjectOpener
import app.workspace.WorkspaceScreenAction

/**
 * Composable bodies selected by [branch]: the URL field (0), the archived-sessions
 * destination (1) and the connection destination (any other value).
 * Captured values are kept as properties.
 */
@Suppress("UNCHECKED_CAST")
class WorkspaceContent private constructor(
  val branch: Int,
  val firstCapture: Any?,
  val secondCapture: Any?,
  val thirdCapture: Any?,
  val fourthCapture: Any?,
  val fifthCapture: Any?,
) {
  /**
   * Branch 1: the application fills the first slot, the context the second, the navigator the
   * fourth, and the two states the third and fifth.
   */
  constructor(
    application: AndCodeApplication,
    context: Context,
    thirdCapture: MutableState<*>,
    navigator: NavHostController,
    fifthCapture: MutableState<*>,
  ) : this(1, application, context, thirdCapture, navigator, fifthCapture)

  /**
   * Branch 0: the slots are reordered, so the text state lands in the fifth slot, the flag state
   * in the third and the two string callbacks in the second and fourth.
   */
  constructor(
    target: UrlTarget,
    fifthCapture: MutableState<*>,
    secondCapture: (String?) -> Unit,
    fourthCapture: (String?) -> Unit,
    thirdCapture: MutableState<*>,
  ) : this(0, target, secondCapture, thirdCapture, fourthCapture, fifthCapture)

  /**
   * Else branch: the navigator, third in the parameter list, is stored in the fifth slot, and the
   * two screen actions go to the fourth and third slots.
   */
  constructor(
    viewModel: ConnectionViewModel,
    onProjectOpened: ProjectOpener,
    navigator: NavHostController,
    fourthCapture: ConnectionScreenAction,
    thirdCapture: WorkspaceScreenAction,
  ) : this(2, viewModel, onProjectOpened, thirdCapture, fourthCapture, navigator)

  @Composable
  operator fun invoke(p1: Any?, p2: Any?) {
      when (branch) {

      0 -> {
        val bodyModifier = p1 as Modifier
        val enabled = p2 as Boolean
        val text = fifthCapture as MutableState<Any?>
        // The field shows the current text and the third slot's boolean; the setter is remembered
        // against the text state, so a new one is made only when that state object changes.
        UrlField(
          firstCapture as UrlTarget,
          text.value as String,
          bodyModifier,
          (thirdCapture as State<*>).value as Boolean,
          enabled,
          remember(text) { StateSetter(text, 9) },
          secondCapture as (String?) -> Unit,
          fourthCapture as (String?) -> Unit,
        )
      }
      1 -> {
        val application = firstCapture as AndCodeApplication
        
        // The service provider is kept across recompositions and rebuilt only for a different
        // application; the factory below is cheap to recreate each time.
        val dependencies = remember(application) { ServiceProvider(application, 9) }
        val factory = ViewModelFactory(dependencies as () -> SessionViewModel)
        val owner = checkNotNull(LocalViewModelStoreOwner.current) { "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner" }
        // viewModel returns the instance the owner already holds, so the factory is consulted only
        // when none exists yet.
        val viewModel = viewModel<SessionViewModel>(owner, factory = factory)
        val state by viewModel.readOnlyState.collectAsState()
        
        val context = secondCapture as Context
        val openSession = remember(context) { ContextAction(context, 8) }
        val navigator = fourthCapture as NavHostController
        val dispatch = remember(thirdCapture, application, navigator) {
          OpenSessionAction2(application, navigator, thirdCapture as MutableState<*>, fifthCapture as MutableState<*>, 3)
        }
        // Method references are remembered per view model so each callback keeps the same identity
        // across recompositions.
        val onRestore = remember(viewModel) { viewModel::restore } 
        val onDelete = remember(viewModel) { viewModel::deleteForever } 
        val onConsumeOutcome = remember(viewModel) { viewModel::consumeOutcome } 
        
        ArchivedSessionsScreen(
         state = state ,
         onOpenSession = openSession ,
         onOpenOnDesktop = dispatch ,
         onRestore = onRestore ,
         onDelete = onDelete ,
         onConsumeOutcome = onConsumeOutcome ,
         
         onBack = remember(navigator) { NavigateRouteAction(navigator, 5) },
         
         onCreateSession = remember(navigator) { NavigateRouteAction(navigator, 6) }
        )
      }
      
      else -> {
        val viewModel = firstCapture as ConnectionViewModel
        val navigator = fifthCapture as NavHostController
        
        val state by viewModel.combinedState.collectAsState()
        val onRuntimeSelected = remember(viewModel) { viewModel::selectRuntime } 
        val onConnect = remember(viewModel) { FormActionHandler(viewModel, 2) } 
        val onDisconnect = remember(viewModel) { viewModel::deleteConnection } 
        val onDemo = remember(viewModel) { viewModel::testConnection } 
        val onRefresh = remember(viewModel) { viewModel::refresh } 
        val onSelectProject = remember(secondCapture, navigator) { CaseDispatch(secondCapture as ProjectOpener, 24, navigator) } 
        val onBrowseFolder = remember(viewModel) { viewModel::openFolderPicker } 
        val onBrowseInto = remember(viewModel) { viewModel::browseFolderInto } 
        val onBrowseUp = remember(viewModel) { viewModel::browseFolderUp } 
        val onAddFolder = remember(viewModel) { ServiceActionHandler(viewModel, 2) } 
        val onDismissPicker = remember(viewModel) { viewModel::dismissFolderPicker } 
        val onGrantStorageAccess = remember(viewModel) { viewModel::onDeviceStorageAccessChanged } 
        val onRemoveProject = remember(viewModel) { viewModel::removeProject } 
        val onDeleteProjectFiles = remember(viewModel) { viewModel::deleteProjectFiles } 
        val onDismissDeleteFailure = remember(viewModel) { viewModel::dismissDeleteFailure } 
        val onOpenSettings = remember(navigator) { NavigatorAction(navigator, 0) }
        
        // Arguments are positional: the fourth slot's action comes before the third slot's, right
        // after onSelectProject.
        ConnectionScreen(
         state ,
         onRuntimeSelected ,
         onConnect ,
         onDisconnect ,
         onDemo ,
         onRefresh ,
         onSelectProject ,
         fourthCapture as () -> Unit ,
         thirdCapture as () -> Unit ,
         onBrowseFolder ,
         onBrowseInto ,
         onBrowseUp ,
         onAddFolder ,
         onDismissPicker ,
         onGrantStorageAccess ,
         onRemoveProject ,
         onDeleteProjectFiles ,
         onDismissDeleteFailure ,
         
         onOpenSettings
        )
       }
    }
  }
}
