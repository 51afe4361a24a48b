/*
 * Runs one no-argument action on a view model, launcher or registrar, chosen by a case index fixed
 * at construction. The receiver is held untyped, and each case casts it to the type that case
 * expects, so an index paired with the wrong receiver fails at call time. Most cases change a
 * MutableStateFlow through update, launch a coroutine in viewModelScope, or send an action string
 * to start the local runtime service. Cases 0 to 28 return Unit, and every other index, negative
 * ones included, returns a Boolean that is true only when the runtime metadata reads as non-null
 * and the environment/rootfs folder under installDir is a directory.
 */
package app.settings2

import android.os.Build
import androidx.lifecycle.viewModelScope
import app.chat.normalizePath
import app.runtime2.AdbServiceDiscoveryListener
import app.runtime2.Available
import app.runtime2.ClaudeCodeAuth
import app.runtime2.ErrorResult
import app.runtime2.LocalRuntimeLauncher
import app.runtime2.LocalRuntimeManager
import app.runtime2.NsdRegistrar
import app.runtime.RuntimeFailedEvent
import app.runtime.RuntimeReadyEvent
import app.runtime.RuntimeStartingEvent
import app.runtime.RuntimeStoppedEvent
import app.settings.AccountSettingsViewModel
import app.settings.ProviderAuthViewModel2
import app.settings.VerifyGithubTokenAction
import app.workspace.ClearErrorDelayCoroutine
import app.workspace.ConnectionViewModel
import app.workspace.FolderPickerState
import app.workspace.StateChangeNotifier
import app.workspace.WorkspaceViewModel
import com.dalvaro.andcode.R
import java.io.File
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Bound function reference that dispatches to one of several actions selected by [caseIndex]. */
class ActionInvoker(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val caseIndex: Int
) : kotlin.jvm.internal.FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Any?> {

    /**
     * Each branch uses an unchecked as cast on receiver, so a caseIndex paired with a receiver of
     * another type throws ClassCastException here, not at construction.
     */
    override fun invoke(): Any? = when (caseIndex) {
        0 -> (receiver as ProviderAuthViewModel2).let { target ->
            target.startAuthentication()
            Unit
        }
        1 -> (receiver as ProviderAuthViewModel2).let { target ->
            target.viewModelScope.launch(block = VerifyGithubTokenAction(target, null))
            Unit
        }
        2 -> (receiver as ProviderAuthViewModel2).let { target ->
            target.clearGithubCredentials()
            Unit
        }
        3 -> (receiver as AccountSettingsViewModel).let { target ->
            target.refresh()
            Unit
        }
        4 -> (receiver as AccountSettingsViewModel).let { target ->
            val mutableStateFlow = target.uiState
            // Loading is set only when the status is Available and isBusy is false, so repeated
            // calls while a request is running leave the state unchanged.
            if (mutableStateFlow.value.status is Available) {
                if (!mutableStateFlow.value.isBusy()) {
                    mutableStateFlow.update { it.copy(loading = true) }
                }
            }
            Unit
        }
        5 -> (receiver as AccountSettingsViewModel).let { target ->
            target.uiState.update { it.copy(loading = false) }
            Unit
        }
        6 -> (receiver as AccountSettingsViewModel).let { target ->
            target.uiState.update { it.copy(loading = false, message = null) }
            // showMessage runs after the update that cleared message, so the clearing update
            // cannot erase what it shows.
            target.showMessage(R.string.settings_status_disconnected, target.tokenTitle)
            Unit
        }
        7 -> (receiver as AccountSettingsViewModel).let { target ->
            val mutableStateFlow = target.uiState
            val token = mutableStateFlow.value.token
            // A null, empty or whitespace-only token skips the check; for example "  " fails
            // isNotBlank and verifying stays false.
            if (token != null && token.isNotBlank()) {
                if (!mutableStateFlow.value.isBusy()) {
                    mutableStateFlow.update { it.copy(verifying = true) }
                }
            }
            Unit
        }
        8 -> (receiver as AccountSettingsViewModel).let { target ->
            target.uiState.update { it.copy(verifying = false) }
            Unit
        }
        9 -> (receiver as AccountSettingsViewModel).let { target ->
            target.uiState.update { it.copy(verifying = false, message = null) }
            target.showMessage(R.string.settings_credentials_removed, target.disconnectTitle)
            Unit
        }
        10 -> (receiver as LocalRuntimeLauncher).let { target ->
            ClaudeCodeAuth.startRuntimeServiceDefault(target.context, "com.example.andcode.local.UPDATE")
            Unit
        }
        11 -> (receiver as LocalRuntimeLauncher).let { target ->
            ClaudeCodeAuth.startRuntimeServiceDefault(target.context, "com.example.andcode.local.ROLLBACK")
            Unit
        }
        12 -> (receiver as ConnectionViewModel).let { target ->
            target.pickerState.value = FolderPickerState()
            Unit
        }
        13 -> (receiver as ConnectionViewModel).let { target ->
            val roots = target.mountsProvider.invoke()
            // Nothing happens when neither mount root is present. With a root present, the runtime
            // is restarted only if it is already ready, and the picker is rebuilt only while it is
            // visible.
            if (roots.primary != null || roots.secondary != null) {
                if (target.runtimeStatus is RuntimeReadyEvent) {
                    ClaudeCodeAuth.startRuntimeServiceDefault(target.preferences.context, "com.example.andcode.local.RESTART")
                }
                if (target.pickerState.value.visible) {
                    target.updateFolderPicker()
                }
            }
            Unit
        }
        14 -> (receiver as ConnectionViewModel).let { target ->
            target.reloadProfiles()
            Unit
        }
        15 -> (receiver as ConnectionViewModel).let { target ->
            target.updateFolderPicker()
            Unit
        }
        16 -> (receiver as ConnectionViewModel).let { target ->
            val pickerState = target.pickerState
            val current = pickerState.value
            val path = current.path
            val normalized = normalizePath(path)
            // The parent is derived by cutting after the last slash. For example, "/a/b"
            // normalizes to "/a/b", cuts to "/a", and is normalized again. The root "/" is kept as
            // its own parent, so going up from it stays at "/".
            val next = if (normalized == "/") "/" else normalizePath(normalized.substringBeforeLast('/', missingDelimiterValue = normalized))
            target.navigateTo(next)
            Unit
        }
        17 -> (receiver as WorkspaceViewModel).let { target ->
            target.uiState.update { it.copy(refreshing = false) }
            Unit
        }
        18 -> (receiver as WorkspaceViewModel).let { target ->
            val stateChanged = target.stateChanged
            if (stateChanged != null) {
                // With no stateChanged callback, no coroutine is launched.
                target.viewModelScope.launch(block = StateChangeNotifier(stateChanged, null))
            }
            Unit
        }
        19 -> (receiver as WorkspaceViewModel).let { target ->
            target.startRefresh()
            Unit
        }
        20 -> (receiver as WorkspaceViewModel).let { target ->
            target.runWithErrorReport(target.analytics.invoke(R.string.workspace_preparing) as String, target.workspaceLoader)
            Unit
        }
        21 -> (receiver as WorkspaceViewModel).let { target ->
            target.runWithErrorReport(target.analytics.invoke(R.string.workspace_opening_editor) as String, target.fileLoader)
            Unit
        }
        22 -> (receiver as WorkspaceViewModel).let { target ->
            val runtimeStatus = target.uiState.value.runtimeStatus
            // runtimeReady becomes true for any status other than stopped, starting or failed,
            // including a ready status; those three leave the flag unchanged.
            if (runtimeStatus !is RuntimeStoppedEvent && runtimeStatus !is RuntimeStartingEvent && runtimeStatus !is RuntimeFailedEvent) {
                target.uiState.update { it.copy(runtimeReady = true) }
            }
            Unit
        }
        23 -> (receiver as WorkspaceViewModel).let { target ->
            target.uiState.update { it.copy(runtimeReady = false) }
            Unit
        }
        24 -> (receiver as WorkspaceViewModel).let { target ->
            target.uiState.update { it.copy(busy = true, runtimeReady = false, errorMessage = null) }
            // runCatching catches any exception from localSource, so a failure becomes an error
            // message instead of escaping invoke.
            val result = runCatching { target.localSource.invoke() }
            if (result.isSuccess) {
                // The previous job is cancelled before the new one is assigned, so only one
                // delayed job stays referenced in refreshJob.
                target.refreshJob?.cancel()
                target.refreshJob = target.viewModelScope.launch(block = ClearErrorDelayCoroutine(target, null))
            }
            val throwable = result.exceptionOrNull()
            if (throwable != null) {
                target.refreshJob?.cancel()
                target.refreshJob = null
                // A null or blank exception message falls back to the generic error string; busy
                // is cleared only on this failure path.
                target.uiState.update { it.copy(busy = false, errorMessage = throwable.message?.takeIf { block -> block.isNotBlank() } ?: (target.analytics.invoke(R.string.error_generic) as String)) }
            }
            Unit
        }
        25 -> (receiver as WorkspaceViewModel).let { target ->
            target.onReset?.invoke()
            target.uiState.update { it.copy(refreshing = true) }
            Unit
        }
        26 -> (receiver as NsdRegistrar).let { target ->
            if (Build.VERSION.SDK_INT < 30) {
                target.stateFlow.value = ErrorResult(target.store.unsupportedMessage())
            } else {
                val discoveryListener = target.discoveryListener
                if (discoveryListener != null) {
                    // Any earlier listener is stopped first so only one discovery stays
                    // registered. Errors from stopping are ignored, and the field is cleared
                    // either way.
                    runCatching { target.onStart.invoke()?.stopServiceDiscovery(discoveryListener) }
                    target.discoveryListener = null
                }
                val nsdManager = target.onStart.invoke()
                if (nsdManager == null) {
                    target.stateFlow.value = ErrorResult(target.store.unavailableMessage())
                }
                else {
                    val listener = AdbServiceDiscoveryListener(target, nsdManager)
                    target.discoveryListener = listener
                    // Protocol 1 is DNS-SD. The listener is stored before the call so the field
                    // already holds it when discovery starts.
                    val result = runCatching { nsdManager.discoverServices("_adb-tls-connect._tcp", 1, listener) }
                    val exception = result.exceptionOrNull()
                    if (exception != null) {
                        // If starting fails, the listener is dropped from the field so a later
                        // call does not try to stop a discovery that never began; a blank message
                        // falls back to the store's fallback text.
                        target.stateFlow.value = ErrorResult(exception.message?.takeIf { block -> block.isNotBlank() } ?: target.store.fallbackMessage())
                        target.discoveryListener = null
                    }
                }
            }
            Unit
        }
        27 -> (receiver as LocalRuntimeLauncher).let { target ->
            ClaudeCodeAuth.startRuntimeServiceDefault(target.context, "com.example.andcode.local.REINSTALL")
            Unit
        }
        28 -> (receiver as LocalRuntimeLauncher).let { target ->
            ClaudeCodeAuth.startRuntimeServiceDefault(target.context, "com.example.andcode.local.INSTALL_FULL_DEVELOPMENT_TOOLS")
            Unit
        }
        else -> (receiver as LocalRuntimeManager).let { target ->
            target.readMetadata() != null && File(target.installDir, "environment/rootfs").isDirectory
        }
    }
}
