/*
 * Starts a prompt run for a session, but only after checking that a runtime is provided and that
 * Antigravity is installed. It creates the workspace directory, builds the process environment,
 * and marks the workspace trusted. Then it hands a SendPromptCoroutine to runExclusive under the
 * sessionId. Every failure, including a failed check, is returned as a failed Result and reported
 * to the event sink.
 */
package app.runtime2

import app.runtime2.AntigravitySettingsStore

import com.dalvaro.andcode.core.api.OpenCodeEvent

import java.io.File

suspend fun AntigravityManager.startSession(
    instruction: String,
    sessionId: String,
    model: String,
    attachments: List<String>,
    agent: String,
    provider: String,
    title: String,
    options: UsageEntry,
): Result<String> = runCatching {
    val rootfs = checkNotNull(runtimeProvider()) { "Linux environment is not installed" }
    require(isAgyInstalled()) { "Antigravity is not installed" }
    val workingDir = File(dataDir, "workspace").apply { mkdirs() }
    // Uses the Antigravity rootfs and falls back to the base rootfs when that one is null.
    val targetRootfs = rootfs.antigravityRootfs ?: rootfs.rootfs
    val environment = ProcessEnvironment.build(targetRootfs, workingDir, instruction)
    AntigravitySettingsStore.addTrustedWorkspace(rootfs, environment)
    runExclusive(sessionId, SendPromptCoroutine(
        antigravityManager = this,
        sessionId = sessionId,
        instruction = instruction,
        model = model,
        attachments = attachments,
        agent = agent,
        environment = environment,
        provider = provider,
        title = title,
        options = options,
    ))
}.onFailure { exception ->
    eventSink.emit(OpenCodeEvent.SessionError(sessionId, exception.message))
    // Sent after the error so that listeners also see the session go idle.
    eventSink.emit(OpenCodeEvent.SessionIdle(sessionId))
}
