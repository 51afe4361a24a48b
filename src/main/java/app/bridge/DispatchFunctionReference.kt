/*
 * Lets one function-reference class stand in for many single-argument callbacks. Each instance is
 * bound to a receiver, and its caseIndex picks which behaviour invoke runs on that receiver with
 * the incoming argument. The behaviours include focus moves, hardware key input for a text field,
 * notification cancelling, parsing a server line, and updates to view-model state. No state is
 * shared between cases beyond what the receiver holds.
 * (Cases 0, 1, 2 and 10-12, bodies of Compose and coroutines library references that read their private members, stand in
 * DispatchFunctionReferenceLibraryPart.kt, out of the build.)
 */
package app.bridge


import androidx.lifecycle.viewModelScope

import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.McpServer


import app.runtime2.RuntimeCommandRunner
import app.runtime2.LocalRuntimeToolDefinition
import app.runtime2.ProcessEnvironment
import app.runtime.ProviderCatalogHolder
import app.chat.ui.AppSettingsStore
import app.session.ActiveChatSession
import app.connection.ConnectionRepository
import app.permission.NotificationCanceller
import app.preview.ResultItem
import app.profiles.ProfilesViewModel
import app.session.SessionMonitor
import app.settings.BrowserViewModel
import app.settings.ComposerViewModel
import app.usage.UsageViewModel
import app.usage.ConnectionEvent

import kotlin.jvm.internal.FunctionReferenceImpl

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import java.util.concurrent.ConcurrentHashMap

/**
 * The constructor arguments other than caseIndex go unchanged to FunctionReferenceImpl. caseIndex
 * is fixed per instance, so each instance always runs the same branch.
 */
class DispatchFunctionReference(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val caseIndex: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function1<Any?, Any?> {

    /**
     * Both the receiver and p0 are cast to the types the chosen case expects. A mismatched pairing
     * fails with a ClassCastException. Any caseIndex not matched below, including negatives, falls
     * to the profile-removal branch.
     */
    override fun invoke(p0: Any?): Any? {
        return when (caseIndex) {
            3 -> (receiver as RuntimeCommandRunner).runCommand((p0 as LocalRuntimeToolDefinition).command)
            4 -> {
                val key = p0 as String
                val canceller = receiver as NotificationCanceller
                // Masking keeps the low 20 bits, so ids fall in 1000000..2048575 and one key
                // always yields the same id. For example, a hash of 0x12345678 gives 0x45678 =
                // 284280, so id 1284280.
                val id = (key.hashCode() and 0xfffff) + 1000000
                canceller.notificationManager.b.cancel(null, id)
                Unit
            }
            5 -> {
                val key = p0 as String
                val canceller = receiver as NotificationCanceller
                // The same masking with a 3000000 base gives ids 3000000..4048575, a range
                // separate from the one in case 4.
                val id = (key.hashCode() and 0xfffff) + 3000000
                canceller.notificationManager.b.cancel(null, id)
                Unit
            }
            6 -> (receiver as ProcessEnvironment).of((p0 as Number).toInt())
            7 -> (receiver as ProcessEnvironment).of((p0 as Number).toInt())
            8 -> {
                val key = p0 as String
                val canceller = receiver as NotificationCanceller
                val id = (key.hashCode() and 0xfffff) + 3000000
                canceller.notificationManager.b.cancel(null, id)
                Unit
            }
            9 -> {
                (receiver as AppSettingsStore).setEnabled(p0 as Boolean)
                Unit
            }
            13 -> {
                val key = p0 as String
                val monitor = receiver as SessionMonitor
                // The lookup runs while holding the monitor's lock, the same object other code can
                // lock on.
                synchronized(monitor.lock) {
                    monitor.parentIds[key]
                }
            }
            14 -> {
                val text = p0 as String
                (receiver as ComposerViewModel).uiState.update { it.copy(oauthServerName = text) }
                Unit
            }
            15 -> {
                val text = p0 as String
                (receiver as ComposerViewModel).uiState.update { it.copy(addName = text) }
                Unit
            }
            16 -> {
                val text = p0 as String
                (receiver as ComposerViewModel).uiState.update { it.copy(addCommand = text) }
                Unit
            }
            17 -> {
                val text = p0 as String
                (receiver as ComposerViewModel).uiState.update { it.copy(addUrl = text) }
                Unit
            }
            18 -> {
                val text = p0 as String
                (receiver as ComposerViewModel).uiState.update { it.copy(addHeaders = text) }
                Unit
            }
            19 -> (receiver as ConnectionRepository).connect(p0 as ActiveChatSession)
            20 -> {
                val text = p0 as String
                (receiver as BrowserViewModel).uiState.update { it.copy(inputText = text) }
                Unit
            }
            21 -> W3.s_2.J1((p0 as ResultItem).text).toString()
            22 -> (receiver as ProviderCatalogHolder).resolve(p0 as String)
            23 -> {
                // Parses a "name: target - status" line into an McpServer.
                val line = p0 as String
                // A separator found at index 0 counts as absent, like not found. In that case the
                // whole line is the head and there is no status.
                var dashIndex = line.indexOf(" - ")
                val head = if (dashIndex > 0) line.take(dashIndex) else line
                var server: McpServer? = null
                val status = if (dashIndex > 0) {
                    dashIndex += 3
                    line.drop(dashIndex).trim()
                } else {
                    null
                }
                // A colon at index 0 or no ": " at all yields no server, and so does an empty
                // target. For example, "fs: npx fs-server - connected" gives name "fs", target
                // "npx fs-server", type "local", command "npx fs-server" and description
                // "connected".
                val colonIndex = head.indexOf(": ").takeIf { it > 0 }
                if (colonIndex != null) {
                    val serverName = head.take(colonIndex).trim()
                    val target = head.drop(colonIndex + 2).trim()
                    if (target.isNotEmpty()) {
                        val url = target.substringBefore(" (")
                            .takeIf { it.startsWith("http://") || it.startsWith("https://") }
                        val description = if (status != null) {
                            // Leading non-letters such as status symbols are dropped, so "* ok"
                            // becomes "ok". If nothing is left, as with "123", the raw status is
                            // kept.
                            val firstLetter = status.indexOfFirst { it.isLetter() }
                            val stripped = if (firstLetter >= 0) status.substring(firstLetter) else ""
                            stripped.trim().ifEmpty { status }
                        } else {
                            null
                        }
                        val type = if (url != null) "remote" else "local"
                        val command = if (url == null) target else null
                        server = McpServer(serverName, description, type, command, url)
                    }
                }
                server
            }
            24 -> (receiver as ConcurrentHashMap<*, *>).containsKey(p0 as String)
            25 -> (receiver as ProcessEnvironment).of((p0 as Number).toInt())
            26 -> {
                val flag = p0 as Boolean
                (receiver as AndCodeApplication).flagState.value = flag
                Unit
            }
            27 -> {
                val selection = p0 as ConnectionEvent
                val viewModel = receiver as UsageViewModel
                val state = viewModel.uiState
                // The comparison is by identity, so passing the same event object again does
                // nothing.
                if (selection !== state.value.selection) {
                    state.update { it.copy(selection = selection) }
                    // Any earlier refresh is cancelled before a new one starts, so only the job
                    // for the latest selection keeps running.
                    viewModel.refreshJob?.cancel()
                    viewModel.refreshJob = viewModel.viewModelScope.launch {
                        viewModel.refresh()
                    }
                }
                Unit
            }
            28 -> {
                (receiver as ProfilesViewModel).selectProfile(p0 as String)
                Unit
            }
            else -> {
                val profileId = p0 as String
                val viewModel = receiver as ProfilesViewModel
                val host = viewModel.sessionHost
                if (host != null) {
                    val manager = host.manager
                    val store = manager.profileStore
                    val profile = store.find(profileId)
                    // Unknown and built-in profiles are left untouched.
                    if (profile != null && !profile.isBuiltIn) {
                        store.profiles.value = store.profiles.value.filter { it.id != profileId }
                        // If the removed profile was selected, the selection is cleared before
                        // saving so that it never points at a missing profile.
                        if (store.selectedId.value == profileId) {
                            store.selectedId.value = null
                        }
                        store.save()
                        synchronized(manager.lock) {
                            // Sessions that used the removed profile fall back to none.
                            val affected = manager.sessions.filterValues { it.profileId == profileId }.keys.toList()
                            // manager.persist runs only when at least one session changed.
                            if (affected.isNotEmpty()) {
                                for (key in affected) {
                                    manager.sessions[key] = manager.sessions.getValue(key).copy(profileId = null)
                                }
                                manager.persist()
                            }
                        }
                    }
                }
                Unit
            }
        }
    }
}
