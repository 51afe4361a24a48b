/*
 * Bundles several unrelated three-argument callbacks into one function object, where kind picks
 * the branch and owner is the object that branch acts on. Each branch casts owner and its
 * arguments to fixed types, so a wrong pairing fails with ClassCastException only when invoked.
 * Every branch returns Unit except the process launch, which returns the started Process.
 */
package app.session

import app.inbox.ActionKind
import app.inbox.InboxViewModel
import app.inbox.PendingApproval
import app.inbox.PermissionGrantJob
import app.permission.PermissionResponse
import app.model.ServerTarget
import app.runtime2.AntigravityController
import app.runtime2.ChatController
import app.runtime2.CodexController
import app.runtime2.InstallingProgress
import app.runtime2.InstallingState
import app.runtime2.RangeUtils
import app.runtime2.RestartTask
import app.runtime2.SystemPromptPreset
import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import state.ReadOnlyState
import textutil.PromptText

/** Three-argument callback; [kind] selects the handler that runs against [owner]. */
class SessionCallback(
    val kind: Int,
    val owner: Any?,
) : (Any?, Any?, Any?) -> Any? {

    override fun invoke(first: Any?, second: Any?, third: Any?): Any? {
        return when (kind) {
            0 -> {
                val target = first as ServerTarget
                val sessionId = second as String
                val failure = third as ResumeFailure
                val monitor = owner as SessionMonitor
                // The error callback below runs even when the notification is skipped, so
                // already-logged failures still reach onSessionError with the target's display
                // name.
                if (!failure.alreadyLogged) {
                    monitor.addNotification(monitor.strings.resumeFailed(), failure.message, sessionId)
                }
                monitor.onSessionError?.invoke(sessionId, failure.message, failure.name, target.displayName)
                Unit
            }
            1 -> {
                val pageUrl = first as String
                val firstFlag = second as Boolean
                val secondFlag = third as Boolean
                // The state's current value must be a function of (String, Boolean, Boolean); it
                // is read at each call, so the latest stored function is used.
                @Suppress("UNCHECKED_CAST")
                ((owner as ReadOnlyState<*>).value as (String, Boolean, Boolean) -> Any?)
                    .invoke(pageUrl, firstFlag, secondFlag)
                Unit
            }
            // All three arguments are ignored; only one permit is released.
            2 -> {
                (owner as Semaphore).release()
                Unit
            }
            3 -> {
                val fraction = first as Float?
                val label = second as String?
                val uiState = (owner as AntigravityController).uiState
                uiState.value = uiState.value.copy(progress = InstallingProgress(fraction, label.orEmpty()))
                Unit
            }
            4 -> {
                val fraction = first as Float?
                val label = second as String?
                (owner as CodexController).uiState.update {
                    // update retries the copy if the state changed concurrently, and only the
                    // installing field is replaced.
                    it.copy(install = InstallingState(fraction, label))
                }
                Unit
            }
            5 -> {
                val service = owner as LocalRuntimeService
                val runDurationMs = third as Long
                if (service.autoRestart) {
                    val backoff = service.restartBackoff
                    var delayMs = 0L
                    // A run that lasted at least the stable window counts as healthy, so the
                    // failure history is cleared before this exit is counted.
                    if (runDurationMs >= backoff.stableWindowMs) {
                        backoff.failureCount = 0
                        backoff.lastFailureAt = 0L
                    }
                    val now = (backoff.clock.invoke() as Number).toLong()
                    // An exit more than stableWindowMs after the previous one starts a new streak
                    // at 1; a closer one extends the streak.
                    if (now - backoff.lastFailureAt > backoff.stableWindowMs) {
                        backoff.failureCount = 1
                    } else {
                        backoff.failureCount++
                    }
                    backoff.lastFailureAt = now
                    val failures = backoff.failureCount
                    if (failures > 1) {
                        // Exponential backoff, doubling at most six times
                        val shift = failures - 2
                        // Failure 2 waits baseDelayMs, failure 3 twice that and failure 4 four
                        // times. From failure 8 on, the factor stays at 64, and the product is
                        // capped at maxDelayMs. The first failure of a streak restarts with no
                        // delay.
                        val factor = 1L shl (if (shift > 6) 6 else shift)
                        delayMs = RangeUtils.coerceAtMost(backoff.baseDelayMs * factor, backoff.maxDelayMs)
                    }
                    // Cancelling the previous job keeps at most one pending restart, so quick
                    // repeated exits do not stack restarts.
                    service.restartJob?.cancel(null)
                    service.restartJob = service.scope.launch(Dispatchers.IO, block = RestartTask(delayMs, null, service))
                }
                Unit
            }
            6 -> {
                @Suppress("UNCHECKED_CAST")
                val command = first as List<String>
                @Suppress("UNCHECKED_CAST")
                val environment = second as Map<String, String>
                val logFile = third as File
                // A null owner keeps this process's working directory; stderr is merged into
                // stdout and both are appended to logFile.
                val builder = ProcessBuilder(command).directory(owner as File?)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(logFile))
                // Clearing first means the child sees only the given map, none of the parent's
                // variables.
                builder.environment().clear()
                builder.environment().putAll(environment)
                builder.start()
            }
            7 -> {
                val name = first as String
                val prompt = second as String
                var presetId = third as String?
                val runtime = owner as ChatController?
                // Without a runtime nothing is saved, and Unit is still returned.
                if (runtime != null) {
                    val store = runtime.settings.presetStore
                    if (presetId != null) {
                        val existing = store.findById(presetId)
                        // An id that is unknown or names a built-in preset gets a fresh UUID, so
                        // built-ins are never overwritten and the save adds a new entry.
                        if (existing == null || existing.builtIn) {
                            presetId = null
                        }
                        if (presetId == null) {
                            presetId = UUID.randomUUID().toString()
                        }
                    } else {
                        presetId = UUID.randomUUID().toString()
                    }
                    val preset = SystemPromptPreset(presetId, name, PromptText.normalize(prompt), false)
                    @Suppress("UNCHECKED_CAST")
                    val presets = store.presets as MutableStateFlow<List<SystemPromptPreset>>
                    // A preset with the same id is replaced in place, keeping list order;
                    // otherwise the new one is appended. The flow then gets a new list before
                    // persist() runs.
                    val index = presets.value.indexOfFirst { it.id == preset.id }
                    val updated = if (index >= 0) {
                        presets.value.toMutableList().also { it[index] = preset }
                    } else {
                        presets.value + preset
                    }
                    presets.value = updated
                    store.persist()
                }
                Unit
            }
            else -> {
                val approval = first as PendingApproval
                val response = second as PermissionResponse
                val remember = third as Boolean
                val viewModel = owner as InboxViewModel
                val request = approval.request
                // The approval runs through runAction keyed by the request id, with a
                // PermissionGrantJob carrying the response and the remember flag.
                viewModel.runAction(
                    request.id,
                    ActionKind.APPROVAL,
                    null,
                    PermissionGrantJob(request, response, remember, viewModel, null)
                )
                Unit
            }
        }
    }
}
