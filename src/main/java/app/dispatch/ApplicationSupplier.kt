/*
 * Produces one value from the application on each call, chosen by the index fixed at construction:
 * preference snapshots, storage roots, system services, network and session state, the last
 * process exit reason, or a new chat view model for any index not listed. Nothing is cached, so
 * every invoke reads the current state flows and system services again. The network branch passes
 * each network through NetworkSelector and ValueMapper stages, and the exit-reason branch turns
 * platform exit codes into ExitReason values.
 */
package app.dispatch

import android.app.ApplicationExitInfo
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.Network
import android.os.Build
import android.os.Environment
import app.inbox.ChatViewModel
import com.dalvaro.andcode.AndCodeApplication
import app.chat.ExitReason
import common.isNetworkMetered
import java.io.File
import java.net.Inet4Address
import java.net.InetAddress
import network.NetworkSelector
import app.storage.StorageRoots

/**
 * Supplies one value taken from [application]; [index] selects which one.
 */
internal class ApplicationSupplier(
    private val application: AndCodeApplication,
    private val index: Int,
) : () -> Any? {
    /**
     * The unchecked casts below present NetworkSelector and ValueMapper instances as typed lambdas
     * in a sequence pipeline, so their kind arguments must produce the types named in each cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        // A branch is evaluated only when invoked, and values read through .value are snapshots
        // taken at call time.
        return when (index) {
            0 -> application.preferenceStore().preferences()
            1 -> {
                val storageAccess = application.deviceStorageAccess
                // Storage roots need broad read access: all-files access on API 30 and above,
                // otherwise the legacy read permission, compared with 0, the platform's granted
                // result.
                val hasAccess =
                    if (Build.VERSION.SDK_INT >= 30) {
                        Environment.isExternalStorageManager()
                    } else {
                        storageAccess.context.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == 0
                    }
                if (!hasAccess) {
                    // Without access, no directory is probed and the NONE constant is returned.
                    StorageRoots.NONE
                } else {
                    // A lookup that throws, or a path that is not a directory, becomes null
                    // instead of failing, so either root passed to StorageRoots may be null on its
                    // own.
                    val externalRoot =
                        runCatching { Environment.getExternalStorageDirectory() }
                            .getOrNull()
                            ?.takeIf { it.isDirectory }
                    val storageRoot = File("/storage").takeIf { it.isDirectory }
                    StorageRoots(externalRoot, storageRoot)
                }
            }
            // Looks up the schedule that matches the store's current run state and yields null
            // when none matches.
            2 -> application.scheduleStore().let { store -> store.findSchedule((store.runsState as kotlinx.coroutines.flow.StateFlow<String?>).value)?.prompt }
            // The as? cast makes a missing service give null instead of throwing.
            3 -> application.getSystemService(android.content.Context.NSD_SERVICE) as? android.net.nsd.NsdManager
            4 ->
                (application.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
                    ?.let { manager ->
                        manager.allNetworks
                            .asSequence()
                            .filter(NetworkSelector(manager, 0) as (Network) -> Boolean)
                            .mapNotNull(NetworkSelector(manager, 1) as (Network) -> LinkProperties?)
                            .flatMap { properties: LinkProperties -> properties.linkAddresses.asSequence() }
                            .map { address: LinkAddress -> address.address as InetAddress }
                            .filterIsInstance<Inet4Address>()
                            .firstOrNull { !it.isLoopbackAddress && !it.isLinkLocalAddress && !it.isAnyLocalAddress }
                            ?.hostAddress
                    }
            // True only while the app is in the foreground and the active session's host node id
            // equals "local-android"; a null session gives false.
            5 ->
                application.appLifecycle().appInForeground.value &&
                    application.bridge().activeSession.value?.hostNodeId == "local-android"
            // Runs the project access confirmation for its effect and returns Unit.
            6 -> {
                application.projectAccess().confirmProjectAccess()
                Unit
            }
            7 -> application.isNetworkMetered()
            8 -> application.bridge().bridgeSnapshots.value
            9 -> application.preferenceStore().preferences()
            10 -> application.runtimeCommands().runtimeActivity.value.activeSessionIds
            // Exit history exists only on API 30 (R) and above; older releases get null.
            11 ->
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    application.getSystemService(android.app.ActivityManager::class.java)?.let { activityManager ->
                        runCatching {
                            // Asks for at most one record for any pid (0) of this package, so only
                            // the newest exit is considered. If that record belongs to a different
                            // process name, the result is null rather than an older match.
                            // runCatching turns any thrown exception into null.
                            activityManager
                                .getHistoricalProcessExitReasons(application.packageName, 0, 1)
                                .firstOrNull { it.processName == application.packageName }
                                ?.let { exit ->
                                    when (exit.reason) {
                                        // Several platform reasons collapse into one ExitReason,
                                        // and reasons not listed map to OTHER.
                                        ApplicationExitInfo.REASON_CRASH,
                                        ApplicationExitInfo.REASON_CRASH_NATIVE,
                                        ApplicationExitInfo.REASON_INITIALIZATION_FAILURE,
                                            -> ExitReason.CRASH
                                        ApplicationExitInfo.REASON_LOW_MEMORY -> ExitReason.LOW_MEMORY
                                        ApplicationExitInfo.REASON_USER_REQUESTED,
                                        ApplicationExitInfo.REASON_USER_STOPPED,
                                            -> ExitReason.USER_STOPPED
                                        ApplicationExitInfo.REASON_SIGNALED,
                                        ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE,
                                        ApplicationExitInfo.REASON_DEPENDENCY_DIED,
                                        ApplicationExitInfo.REASON_FREEZER,
                                            -> ExitReason.KILLED_BY_SYSTEM
                                        ApplicationExitInfo.REASON_ANR -> ExitReason.NOT_RESPONDING
                                        else -> ExitReason.OTHER
                                    }
                                }
                        }.getOrNull()
                    }
                } else {
                    null
                }
            12 -> application.preferenceStore().preferences()
            13 -> application.connectionMonitor().connectionState.value
            14 -> application.preferenceStore().preferences()
            15 -> application.appSettingsRepository().appSettings.value.activeEnvironment
            16 -> application.appSettingsRepository().appSettings.value.activeProviderRole
            17 -> application.isNetworkMetered()
            18 -> application.bridge().bridgeSnapshots.value
            // The empty default plus orEmpty means a missing key gives an empty string, never
            // null.
            19 -> application.preferenceStore().sharedPreferences.getString("agent_instructions", "").orEmpty()
            20 -> application.preferenceStore().preferences()
            21 -> application.preferenceStore().preferences()
            22 -> application.preferenceStore().preferences()
            23 -> application.preferenceStore().preferences()
            24 -> application.appSettingsRepository().appSettings.value.openAiInstructionsMode
            25 -> application.preferenceStore().preferences()
            26 -> application.preferenceStore().preferences()
            27 -> application.preferenceStore().preferences()
            28 -> application.isNetworkMetered()
            else ->
                ChatViewModel(
                    runtimeCommands = application.runtimeRegistry(),
                    onMessageAppended = application.notificationCanceller()::cancelStalled,
                    monitor = application.sessionMonitor(),
                    sessions = application.sessionManager.sessionEntriesFlow,
                )
        }
    }
}
