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
import ui.createProvider
import ui.createViewModel
import app.usage.UsageViewModel
import app.workspace.WorkspaceViewModel

/** Shared provider: [caseIndex] selects which value is created from the application. */
class ServiceProvider(
    private val application: AndCodeApplication,
    private val caseIndex: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (caseIndex) {
            // Cases 0 and 12 build identical status view models, with refresh passed as a method
            // reference bound to the refresher obtained here.
            0 -> StatusViewModel(application.statusSource(), application.statusRefresher()::refresh)
            // The project actions view model gets case 4 as a supplier of the current action
            // defaults, plus an AppTask with case 2.
            1 -> ProjectActionsViewModel(
                ActionDispatcher2(7, application.projectActionsFiles),
                ServiceProvider(application, 4),
                application.actionRunner(),
                AppTask(application, null, 2),
                application.actionEnvironment(),
            )
            2 -> AgentViewModel(application.agentStore(), application.agentRepository())
            3 -> WorkspaceViewModel(application.storageAccess(), application.workspaceStore())
            // Reads the settings snapshot at call time, so each new call by a consumer sees the
            // defaults current at that moment.
            4 -> application.settingsStore().settings.value.actionDefaults
            5 -> createViewModel(application)
            // Reads the active agent and selected host once. With no selected host, the address
            // passed on is null.
            6 -> {
                val agent = application.agentStore().activeAgent.value
                val host = application.hostStore().selectedHost.value
                createProvider(
                    agent,
                    host?.address,
                    application.settingsStore().settings.value,
                )
            }
            // Case 8 is passed in as the supplier of the current agents list.
            7 -> UsageViewModel(application.usage, ServiceProvider(application, 8))
            8 -> application.agentStore().agents.value
            9 -> SessionListViewModel(
                ServiceProvider(application, 10),
                AppCallback(application, 5),
                AppCallback(application, 6),
            )
            // This is the current hosts list, which the session list view model above reads
            // through case 10.
            10 -> application.hostStore().hosts.value
            // Marks setup as completed and returns Unit instead of a value. Every unlisted case,
            // including negative ones, does the same.
            11 -> {
                application.settingsStore().setSetupCompleted(true)
                Unit
            }
            12 -> StatusViewModel(application.statusSource(), application.statusRefresher()::refresh)
            13 -> UpdateViewModel(
                application.runtimeStatus().installState,
                application.runtimeStatus().updateState,
                application.runtimeStatus()::checkForUpdate,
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
                application.devicePairing()::connect,
                application.devicePairing()::disconnect,
                application.devicePairing()::startDiscovery,
            )
            else -> {
                application.settingsStore().setSetupCompleted(true)
                Unit
            }
        }
    }
}
