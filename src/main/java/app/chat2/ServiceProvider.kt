/*
 * Acts as a single no-argument supplier whose integer case chooses which view model, store value
 * or side effect is produced from the application on each call. Some view models receive another
 * ServiceProvider with a different case as a lazy supplier, so cases 4, 8, 10 and 14 yield values
 * read when the consumer calls them, not when the consumer is built. Each invocation builds a new
 * object, and nothing is cached between calls.
 */
package app.chat2

import app.dispatch2.ProjectActionsViewModel
import agentscreen.AgentViewModel
import com.dalvaro.andcode.AndCodeApplication
import app.dispatch.AppCallbacks as AppCallback
import core.AppTask
import environment.EnvironmentViewModel
import routes.EnvironmentTask
import app.archive.SessionViewModel as SessionListViewModel
import system.StatusViewModel
import system.UpdateViewModel
import app.chat.createProvider
import ui.createViewModel
import app.usage.UsageViewModel
import app.workspace.WorkspaceViewModel
import app.runtime2.stopAdbConnection

/** Shared provider: [caseIndex] selects which value is created from the application. */
class ServiceProvider(
    private val application: AndCodeApplication,
    private val caseIndex: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (caseIndex) {
            // Cases 0 and 12 build identical status view models, with refresh passed as a method
            // reference bound to the refresher obtained here.
            0 -> StatusViewModel(application.runtimeManager.state, application.runtimeManager::checkRunning)
            // The project actions view model gets case 4 as a supplier of the current action
            // defaults, plus an AppTask with case 2.
            1 -> ProjectActionsViewModel(
                ActionDispatcher2(7, application.projectActionsFiles),
                ServiceProvider(application, 4),
                application.preferenceStore(),
                AppTask(application, null, 2),
                application.actionEnvironment(),
            )
            2 -> AgentViewModel(application.agentStore(), application.sessionMonitor())
            // The runtime's status and last update, its steps sent to the runtime service, the
            // string lookup, and the settings, clipboard and command hooks of the app.
            3 -> application.localRuntimeLauncher.let { launcher ->
                WorkspaceViewModel(
                    application.runtimeManager.state, application.runtimeManager.updateState,
                    application.runtimeRegistry()::selectProfile, launcher::hasStartIntent, launcher::stop,
                    launcher::restart, launcher::installAndStart, launcher::delete, application::getString, null,
                    { command, directory, _ -> kotlin.concurrent.thread { application.runtimeCommandRunner().executeCommand(600L, application.projectActionsFiles.resolveFile(directory), command) } },
                    { key, value -> application.preferenceStore().prefs.edit().putString(key, value).apply() },
                    { text -> application.getSystemService(android.content.ClipboardManager::class.java)?.setPrimaryClip(android.content.ClipData.newPlainText(text, text)) },
                    {},
                )
            }
            // Reads the settings snapshot at call time, so each new call by a consumer sees the
            // defaults current at that moment.
            4 -> application.settingsStore().updates.value.globalProjectActions
            5 -> createViewModel(application)
            // Reads the active agent and selected host once. With no selected host, the runtime id
            // passed on is empty.
            6 -> {
                val agent = application.agentStore().uiState.value
                val host = application.hostStore().activeRuntime.value
                createProvider(
                    agent,
                    host?.id.orEmpty(),
                    application.settingsStore().updates.value,
                )
            }
            // Case 8 is passed in as the supplier of the current agents list.
            7 -> UsageViewModel(application.usage, ServiceProvider(application, 8))
            8 -> application.agentStore().sessionEntriesFlow.value
            9 -> SessionListViewModel(
                ServiceProvider(application, 10),
                AppCallback(application, 5),
                AppCallback(application, 6),
            )
            // This is the current hosts list, which the session list view model above reads
            // through case 10.
            10 -> application.hostStore().runtimes.value
            // Marks setup as completed and returns Unit instead of a value. Every unlisted case,
            // including negative ones, does the same.
            11 -> {
                application.settingsStore().setSetupCompleted(true)
                Unit
            }
            12 -> StatusViewModel(application.runtimeManager.state, application.runtimeManager::checkRunning)
            13 -> UpdateViewModel(
                application.runtimeStatus().installState,
                application.runtimeStatus().updateState,
                application.runtimeStatus()::fetchRemoteVersion,
                application.runtimeStatus()::rollbackVersion,
                ServiceProvider(application, 14),
                application.runtimeInstaller()::update,
                application.runtimeInstaller()::rollback,
                AppCallback(application, 7),
            )
            // This is the number of usable bytes on the partition holding the app's files
            // directory, read fresh on each call, which the update view model receives through
            // case 14.
            14 -> application.filesDir.usableSpace
            // Gathers runtime status queries, installer operations and device pairing controls
            // into one environment view model. The accessors are called again for each reference
            // passed.
            15 -> EnvironmentViewModel(
                application.runtimeStatus().installState,
                application.runtimeStatus().updateState,
                EnvironmentTask(application, null),
                application.runtimeInstaller()::reinstall,
                application.runtimeInstaller()::installFullDevelopmentTools,
                application.runtimeStatus()::runtimeEnvironmentInstalled,
                application.runtimeStatus()::fullDevelopmentToolsInstalled,
                application.runtimeInstaller()::delete,
                AppCallback(application, 8),
                application.devicePairing().state,
                application.devicePairing()::pair,
                application.devicePairing()::fetchPort,
                application.devicePairing()::stopAdbConnection,
                application.devicePairing()::startDiscovery,
            )
            else -> {
                application.settingsStore().setSetupCompleted(true)
                Unit
            }
        }
    }
}
