/*
 * Routes one-argument UI callbacks to settings, scheduling, notification, project-file and
 * provider-auth objects. The kind fixed at construction chooses both how the receiver is cast and
 * how the argument is read. If the receiver or argument does not have the type its branch expects,
 * the call fails with ClassCastException. Most branches return Unit, but the schedule branch
 * returns the scheduler's result and the project-file branch returns a ProjectFile or null.
 * Several provider branches share the dialog state held in errorState: one branch opens it in
 * editing mode, and the field-setter branches then patch it in place.
 */
package app.chat2

import androidx.lifecycle.viewModelScope
import app.chat.ChatViewModel
import app.chat.ui.AppSettingsStore
import app.dispatch2.ProjectFile
import app.dispatch2.ProjectFileResolver
import app.session.SessionMonitor
import app.permission.NotificationCanceller
import app.util.writeBoolean
import model.ScheduleSpec as ChatPreviewState
import app.runtime2.SystemPrompt
import app.session.ProviderLocation
import app.settings.CustomProviderDialogState
import app.settings.ProviderAuthViewModel
import app.settings.ProviderAuthViewModel2
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import scheduling.AlarmScheduler
import scheduling.ScheduleCoordinator
import java.io.File
import java.nio.file.Files
import kotlin.jvm.internal.FunctionReferenceImpl

class ActionDispatcher2(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {
    /** [kind] bound to [receiver] without a method name (the settings pages pass the referenced setter's name too). */
    constructor(kind: Int, receiver: Any) : this(1, receiver, receiver.javaClass, "invoke", "invoke(Ljava/lang/Object;)Ljava/lang/Object;", 0, kind)

    override fun invoke(p0: Any?): Any? {
        // Any kind outside 0 to 28 falls into the last branch, which treats p0 as a String auth
        // value.
        return when (kind) {
            0 -> {
                val prompt = p0 as String
                val viewModel = receiver as ChatViewModel
                val sessionId = viewModel.uiState.value.sessionId
                // With no session yet, the prompt is kept only in UI state; with a session, it is
                // applied to that session through the view model.
                if (sessionId == null) {
                    viewModel.uiState.update { current ->
                        current.copy(pendingSystemPrompt = SystemPrompt(prompt))
                    }
                } else {
                    viewModel.onApplySystemPrompt(sessionId, prompt)
                }
                kotlin.Unit
            }

            1 -> {
                // Unlike the other branches, this one returns whatever schedule returns.
                val preview = p0 as ChatPreviewState
                (receiver as AlarmScheduler).schedule(preview)
            }

            2 -> {
                val scheduleId = p0 as String
                val coordinator = receiver as ScheduleCoordinator
                // The registry entry is removed before the alarm is touched, so it is already gone
                // even if the intent lookup below throws.
                coordinator.registry.deleteSchedule(scheduleId)
                val alarmScheduler = coordinator.alarmScheduler
                // The request code is the id's hash code, so the same id always gives the same
                // code; requireNotNull throws IllegalArgumentException when no intent comes back.
                val intent = requireNotNull(
                    alarmScheduler.buildPendingIntent(scheduleId, scheduleId.hashCode(), 0, true)
                )
                alarmScheduler.alarmManager.cancel(intent)
                // After the alarm manager cancels the intent, the scheduler is told of the
                // cancellation and then resynchronises its alarms, in that order.
                alarmScheduler.onAlarmCancelled(scheduleId)
                alarmScheduler.syncAlarms()
                kotlin.Unit
            }

            3 -> {
                val requestId = p0 as String
                ((receiver as SessionMonitor).removePermission(requestId))
                kotlin.Unit
            }

            4 -> {
                val eventId = p0 as String
                val manager = receiver as NotificationCanceller
                // The notification id is derived from the event id's hash.
                val notificationId = (eventId.hashCode() and 0xfffff) + 3000000
                manager.notifier.notificationManager.cancel(null, notificationId)
                kotlin.Unit
            }

            5 -> {
                // The cast allows null, so a null setting is passed on to setCodexFastMode.
                val enabled = p0 as Boolean?
                ((receiver as AppSettingsStore).setCodexFastMode(enabled))
                kotlin.Unit
            }

            6 -> {
                val eventId = p0 as String
                ((receiver as NotificationCanceller).cancelNotifications(eventId))
                kotlin.Unit
            }

            7 -> {
                val projectId = p0 as String
                val resolver = receiver as ProjectFileResolver
                // Any exception from the checks or the read is caught here and turned into null by
                // getOrNull.
                runCatching {
                    // Because runCatching is inline, return null leaves invoke itself; a project
                    // with no directory yields null.
                    val directory = resolver.projectDirectory(projectId) ?: return null
                    val manifest = File(directory, ".and-code/actions.json")
                    // Ignore symlinks, non-files and manifests over 256 KiB.
                    if (Files.isSymbolicLink(manifest.toPath()) || !manifest.isFile || manifest.length() > 262144L) {
                        return null
                    }
                    // The whole manifest, at most 262144 bytes, is read into memory.
                    ProjectFile(manifest.readBytes())
                }.getOrNull()
            }

            8 -> {
                val enabled = p0 as Boolean
                val store = receiver as AppSettingsStore
                // The preference is written before the in-memory state is updated, so both hold
                // the same value once the call returns; branches 10 and 11 follow the same order
                // with their own keys.
                store.preferenceStore.prefs.writeBoolean("analytics_enabled", enabled)
                val state = store.state
                state.update { current ->
                    current.copy(analyticsEnabled = enabled)
                }
                kotlin.Unit
            }

            9 -> {
                val enabled = p0 as Boolean
                ((receiver as AppSettingsStore).setGuestBrowserAgentControl(enabled))
                kotlin.Unit
            }

            10 -> {
                val enabled = p0 as Boolean
                val store = receiver as AppSettingsStore
                store.preferenceStore.prefs.writeBoolean("android_device_control", enabled)
                val state = store.state
                state.update { current ->
                    current.copy(androidDeviceControlEnabled = enabled)
                }
                kotlin.Unit
            }

            11 -> {
                val enabled = p0 as Boolean
                val store = receiver as AppSettingsStore
                store.preferenceStore.prefs.writeBoolean("android_apk_install", enabled)
                val state = store.state
                state.update { current ->
                    current.copy(androidApkInstallEnabled = enabled)
                }
                kotlin.Unit
            }

            12 -> {
                val enabled = p0 as Boolean
                ((receiver as AppSettingsStore).setLocalRuntimeIdleStopEnabled(enabled))
                kotlin.Unit
            }

            13 -> {
                val enabled = p0 as Boolean
                ((receiver as AppSettingsStore).setHapticsEnabled(enabled))
                kotlin.Unit
            }

            14 -> {
                val enabled = p0 as Boolean
                ((receiver as AppSettingsStore).setAutoArchiveStaleEnabled(enabled))
                kotlin.Unit
            }

            15 -> {
                // Any Number is accepted and truncated by toInt, so 7.9 becomes 7.
                val days = (p0 as Number).toInt()
                ((receiver as AppSettingsStore).setAutoArchiveStaleDays(days))
                kotlin.Unit
            }

            16 -> {
                val enabled = p0 as Boolean
                ((receiver as AppSettingsStore).setAutoArchiveMaxSessionsEnabled(enabled))
                kotlin.Unit
            }

            17 -> {
                val max = (p0 as Number).toInt()
                ((receiver as AppSettingsStore).setAutoArchiveMaxSessions(max))
                kotlin.Unit
            }

            18 -> {
                val methodIndex = (p0 as Number).toInt()
                ((receiver as ProviderAuthViewModel).selectMethod(methodIndex))
                kotlin.Unit
            }

            19 -> {
                val value = p0 as String
                ((receiver as ProviderAuthViewModel).updateInput(value))
                kotlin.Unit
            }

            20 -> {
                val providerId = p0 as String
                val viewModel = receiver as ProviderAuthViewModel2
                // The provider id can only be changed while creating a new provider.
                viewModel.errorState.update { current ->
                    if (current == null || current.editing) {
                        current
                    } else {
                        current.copy(providerId = providerId)
                    }
                }
                kotlin.Unit
            }

            21 -> {
                val name = p0 as String
                val viewModel = receiver as ProviderAuthViewModel2
                // A null dialog state stays null, so field edits are ignored while no dialog is
                // open.
                viewModel.errorState.update { current -> current?.copy(name = name) }
                kotlin.Unit
            }

            22 -> {
                val baseUrl = p0 as String
                val viewModel = receiver as ProviderAuthViewModel2
                // Changing the base URL, or below the API key, clears testResult so an earlier
                // connection test no longer applies; changing models clears modelsChecked instead.
                viewModel.errorState.update { current -> current?.copy(baseUrl = baseUrl, testResult = null) }
                kotlin.Unit
            }

            23 -> {
                val models = p0 as String
                val viewModel = receiver as ProviderAuthViewModel2
                viewModel.errorState.update { current -> current?.copy(models = models, modelsChecked = false) }
                kotlin.Unit
            }

            24 -> {
                val apiKey = p0 as String
                val viewModel = receiver as ProviderAuthViewModel2
                viewModel.errorState.update { current -> current?.copy(apiKey = apiKey, testResult = null) }
                kotlin.Unit
            }

            25 -> {
                val providerId = p0 as String
                val viewModel = receiver as ProviderAuthViewModel2
                val connection = viewModel.currentConnection()
                // The check passes for a null connection or a remote one and fails only when
                // isRemote is false; for example, a null connection gives null != false, which is
                // true.
                if (connection?.capabilities()?.isRemote != false) {
                    val provider = viewModel.authRepository.all().firstOrNull {
                        it.providerId == providerId
                    }
                    // If no stored provider matches the id, the dialog state is left as it was.
                    if (provider != null) {
                        // The provider's models are joined into one text field, so models a and b
                        // become "a, b".
                        val models = provider.providerModels.joinToString(", ")
                        val isStored = viewModel.providerPolicy.isStored(provider.providerId)
                        // editing is true, which makes branch 20 leave the provider id unchanged
                        // while this dialog is open.
                        val dialogState = CustomProviderDialogState(
                            providerId = provider.providerId,
                            name = provider.providerName,
                            baseUrl = provider.providerBaseUrl,
                            models = models,
                            editing = true,
                            isStored = isStored,
                        )
                        viewModel.errorState.value = dialogState
                    }
                }
                Unit
            }

            26 -> {
                val providerId = p0 as String
                (receiver as ProviderAuthViewModel2).loadProviderMethods(providerId)
                kotlin.Unit
            }

            27 -> {
                val providerId = p0 as String
                val viewModel = receiver as ProviderAuthViewModel2
                val connection = viewModel.currentConnection()
                // This is the same gate as in branch 25: nothing happens only for a known local
                // connection.
                if (connection?.capabilities()?.isRemote != false) {
                    val repository = viewModel.authRepository
                    // Without login on a remote connection the removal finishes in the background.
                    if (connection != null && !connection.capabilities().requiresLogin && connection.capabilities().isRemote
                    ) {
                        // An active auth or poll job counts as a removal in progress, so a
                        // repeated call does nothing until that job ends.
                        val disconnecting =
                            viewModel.authJob?.isActive == true || viewModel.pollJob?.isActive == true
                        if (!disconnecting) {
                            // The provider and its connected model are read before removal so the
                            // background job receives what was there before.
                            val provider = repository.all().firstOrNull {
                                it.providerId == providerId
                            }
                            val policy = viewModel.providerPolicy
                            val connectedModel = policy.getConnectedModels()[providerId]
                            repository.remove(providerId)
                            // Only a local location clears the saved policy entry for the provider
                            // here.
                            if (connection.location == ProviderLocation.LOCAL) {
                                policy.save(providerId, null)
                            }
                            // Storing the job in authJob is what makes later calls see a removal
                            // in progress.
                            viewModel.authJob = viewModel.viewModelScope.launch {
                                viewModel.removeProviderSessionAfterDisconnect(
                                    connection = connection,
                                    providerId = providerId,
                                    previousProvider = provider,
                                    previousDefaultModel = connectedModel,
                                )
                            }
                        }
                    } else {
                        // For a null connection, or one that requires login, removal is immediate
                        // and connectProvider is called for the same id right after.
                        repository.remove(providerId)
                        viewModel.connectProvider(providerId)
                    }
                }
                Unit
            }

            28 -> {
                val methodIndex = (p0 as Number).toInt()
                ((receiver as ProviderAuthViewModel2).selectMethod(methodIndex))
                kotlin.Unit
            }

            else -> {
                val value = p0 as String
                ((receiver as ProviderAuthViewModel2).setAuthValue(value))
                kotlin.Unit
            }
        }
    }
}
