/*
 * DispatchTask packs several unrelated no-argument callbacks into one class, and invoke picks one
 * by caseIndex. Each case casts first, second and third to the types it expects, so a caller must
 * pair an index with matching arguments or the cast throws ClassCastException. The cases install
 * development tools and persist environment metadata, build a shell process inside the proot
 * rootfs, create a SessionViewModel, wait for a running agent session to finish, change session
 * pinning and selection in the drawer, start or stop speech playback, and create a
 * TerminalSession. No state is kept between calls beyond what the arguments carry.
 */
package app.runtime2

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.agent.Agent
import app.agent.AgentSession
import app.chat2.DrawerRecentSession
import app.drawer.SessionListState
import app.environment.prootEnvironment
import app.haptics.HapticConstants
import app.files.HapticHelper
import app.shared.ProcessFactory
import app.sessions.SessionViewModel
import app.settings.ProviderAuthViewModel2
import app.speech.AndroidSpeechConfig
import app.speech.ElevenLabsSpeechConfig
import app.speech.OpenAiSpeechConfig
import app.speech.SpeechAction
import app.speech.SpeechController
import app.speech.SpeechState
import app.workspace.TerminalSession
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.R
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Several small callbacks sharing one class; [caseIndex] selects which one runs. */
@Suppress("UNCHECKED_CAST")
class DispatchTask(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val caseIndex: Int,
) : () -> Any? {
    /**
     * Indices 0 through 7 have their own branches, and every other value, including negatives,
     * reaches the TerminalSession branch.
     */
    override fun invoke(): Any? = when (caseIndex) {
        0 -> {
            // Makes sure the development tools are installed and returns the metadata: an updated
            // copy after an install, or the decoded file unchanged. Here second is the progress
            // callback and third reports whether work should go on.
            val environment = first as LinuxEnvironment
        val baseDir = environment.baseDir
        val environmentDir = File(baseDir, "environment")
        val rootfsDir = File(environmentDir, "rootfs")
        val metadataFile = File(baseDir, "metadata.json")

        // Both the rootfs directory and the metadata file must exist, or IllegalArgumentException
        // is thrown before anything is read.
        require(rootfsDir.isDirectory && metadataFile.isFile) {
            "The Linux environment is not installed"
        }

        val text = metadataFile.readText()
        val json = environment.json
        var metadata =
            json.decodeFromString(
                LocalRuntimeMetadata.serializer(),
                text
            )

        // When the metadata already reports full tools, nothing is installed, no progress is
        // reported, and the decoded metadata is returned as is.
        if (!metadata.hasFullDevelopmentTools()) {
            val context = environment.context
            val commandSuite =
                ProotEnvironmentBuilder(
                    context = context,
                    baseDir = baseDir,
                    appVersion = environment.appVersion
                ).build()
            val progressMessage =
                context.getString(
                    R.string.local_environment_preparing_development_tools
                )

            // The callback gets a null fraction with the starting message and 1f with the
            // finishing message.
            val onProgress = second as (Float?, String, Any?) -> Any?
            onProgress(null, progressMessage, null)

            // Base tools are skipped if an earlier run already recorded them, so a repeat only
            // redoes what is missing.
            if (!metadata.fullDevelopmentToolsInstalled) {
                environment.installDevelopmentTools(
                    rootfsDir = rootfsDir,
                    commandSuite = commandSuite,
                    packages = LinuxEnvironment.DEVELOPMENT_TOOLS
                )
            }

            // The second rootfs is set up only when the metadata lists that agent and its Debian
            // tools are not yet recorded.
            if (
                metadata.has(Agent.ANTIGRAVITY) &&
                !metadata.fullDebianDevelopmentToolsInstalled
            ) {
                val antigravityRootfs = File(environmentDir, "antigravity-rootfs")

                require(antigravityRootfs.isDirectory) {
                    "The Antigravity Linux environment is not installed"
                }

                val adapter =
                    AntigravityInstaller(
                        baseDir = environment.baseDir,
                        appVersion = environment.appVersion,
                        apiConfig = environment.apiConfig,
                        httpClient = environment.httpClient,
                        commandSuite = commandSuite
                    )

                // Packages and repositories go in as one concatenated list, and third is passed
                // through as the installer's check for whether to continue.
                adapter.install(
                    rootfsDir = antigravityRootfs,
                    packages =
                        AntigravityInstaller.PACKAGES +
                            AntigravityInstaller.REPOSITORIES,
                    isActive = third as () -> Boolean
                )
            }

            // Both flags are written only after every install step has returned, so a throwing
            // install leaves the stored metadata unchanged and the next call tries again. The
            // Debian flag copies whether the agent is present, so it stays false without it.
            metadata =
                metadata.copy(
                    fullDevelopmentToolsInstalled = true,
                    fullDebianDevelopmentToolsInstalled =
                        metadata.has(Agent.ANTIGRAVITY)
                )

            val serialized =
                json.encodeToString(
                    LocalRuntimeMetadata.serializer(),
                    metadata
                )

            // Written next to the environment first, then moved over the real metadata file.
            val temporaryMetadata =
                File(environmentDir, "metadata.json")

            temporaryMetadata.writeText(serialized)
            RuntimeUtils.replaceFileAtomically(
                source = File(environmentDir, "metadata.json"),
                target = metadataFile
            )

            val completedMessage =
                context.getString(
                    R.string.local_environment_progress_finalizing
                )

            // Reports completion at fraction 1f once the new metadata is in place.
            onProgress(1f, completedMessage, null)
        }

        metadata
        }
    // Builds a shell process in the rootfs, or returns null when runtimeProvider yields no
    // runtime; second is the command text and third is the directory to run it in.
    1 -> {
            val processSpec = first as ProcessSpec
        val runtime = processSpec.runtimeProvider()

        if (runtime != null) {
            val commandText = second as String
            val directory = third as String
            val runtimeDirectory = processSpec.runtimeDirectory

            val workspaceDir = File(runtimeDirectory, "workspace")
            workspaceDir.mkdirs()

            val commandSuite = runtime.commandSuite
            val prootCommand =
                ProcessFactory.createCommand(
                    commandSuite,
                    runtime.rootfs,
                    workspaceDir
                )

            // The "--" keeps a directory that starts with "-" from being read as a cd option, and
            // "|| exit 1" stops the script before commandText if the directory cannot be entered.
            // For directory "my dir" and command "ls", the script is a quoted cd line followed by
            // ls.
            val script =
                "cd -- " + ShellQuoting.quote(directory) + " || exit 1\n" + commandText

            // The proot prefix is followed by -w /root and a login /bin/sh running the script with
            // -lc.
            val finalArguments =
                prootCommand + listOf("-w", "/root", "/bin/sh", "-lc", script)

            val baseEnvironment =
                commandSuite.environment()

            val temporaryDirectory =
                File(runtimeDirectory, "proot-tmp")
            temporaryDirectory.mkdirs()

            // The LANG entry is added last, and Map.plus lets the right-hand map win, so it
            // replaces any LANG from the base environment.
            val processEnvironment =
                baseEnvironment
                    .prootEnvironment(
                        temporaryDirectory,
                        processSpec.rootfsProvider(),
                        24
                    )
                    .plus(
                        mapOf("LANG" to "C.UTF-8")
                    )

            // The branch returns whatever processFactory returns for these arguments and
            // environment.
            processSpec.processFactory(
                finalArguments,
                processEnvironment
            )
        } else {
            null
        }
        }
    // Reads third's current value once, so later changes to that state do not reach the view
    // model; the two lambdas refresh the drawer list and wait for the runtime.
    2 -> {
            val application = first as AndCodeApplication
        val repository = application.sessionRepository
        val listState = second as SessionListState

        SessionViewModel(
            repository,
            { listState.refresh(application) },
            { application.awaitRuntimeReady() },
            (third as MutableState<String>).value
        )
        }
    // Starts a coroutine that waits for completion only when the active session exists, is
    // running, and the completion flag is still false.
    3 -> {
            val activeSession =
        (second as State<*>).value as AgentSession?

        if (activeSession != null && activeSession.isRunning) {
            val completionEmitted = third as MutableState<Boolean>

            if (!completionEmitted.value) {
                (first as CoroutineScope).launch {
                    activeSession.awaitCompletion(completionEmitted)
                }
            }
        }
        Unit
        }
    // Plays a tick, then sends the session's id with the opposite of its pinned state: a pinned
    // session is sent false and an unpinned one true.
    4 -> {
            (first as HapticHelper).performHaptic(HapticConstants.TICK)

        val session = third as DrawerRecentSession

        (second as (Set<String>, Boolean) -> Any?)(
            setOf(session.id),
            !session.isPinned
        )
        Unit
        }
    // Exactly one selected id goes to the single-id callback. An empty set or several ids go to
    // the set callback, which can therefore receive an empty set.
    5 -> {
            val selectedSessionIds = third as MutableState<Set<String>>
        val sessionId =
            selectedSessionIds.value.singleOrNull()

        if (sessionId != null) {
            (first as (String) -> Any?)(sessionId)
        } else {
            (second as (Set<String>) -> Any?)(
                selectedSessionIds.value
            )
        }

        // The selection is cleared after whichever callback ran.
        selectedSessionIds.value = emptySet()
        Unit
        }
    // Sets the focused drawer session, which may be null, and clears the multi-selection.
    6 -> {
            (second as MutableState<DrawerRecentSession?>).value =
        first as DrawerRecentSession?
        (third as MutableState<Set<String>>).value = emptySet()
        Unit
        }
    // Toggles a speech preview of third's sample text; preferences are read again on every call,
    // so changed settings apply to the next tap.
    7 -> {
            val controller = first as SpeechController
        val viewModel = second as ProviderAuthViewModel2
        val sampleText = third as String

        val preferences = viewModel.appPreferences.preferences
        val provider = preferences.getString("tts_provider", "android") ?: "android"
        val androidEngine = preferences.getString("tts_android_engine", null)
        val speechRate = preferences.getFloat("tts_speech_rate", 1.0f)
        val pitch = preferences.getFloat("tts_pitch", 1.0f)
        val openAiApiKey = preferences.getString("tts_openai_api_key", "") ?: ""
        val openAiVoice = preferences.getString("tts_openai_voice", "alloy") ?: "alloy"
        val openAiModel =
            preferences.getString("tts_openai_model", "gpt-4o-mini-tts") ?: "gpt-4o-mini-tts"
        val elevenLabsApiKey = preferences.getString("tts_elevenlabs_api_key", "") ?: ""
        val elevenLabsVoiceId = preferences.getString("tts_elevenlabs_voice_id", "") ?: ""
        val elevenLabsModel =
            preferences.getString("tts_elevenlabs_model", "eleven_multilingual_v2")
                ?: "eleven_multilingual_v2"

        val ui =
            controller.state.value

        // A tap while preparing or speaking stops playback, and a tap in any other state starts
        // it.
        val action =
            when (ui) {
                SpeechState.PREPARING,
                SpeechState.SPEAKING ->
                    SpeechAction.STOP

                else ->
                    SpeechAction.SPEAK
            }

        when (action) {
            SpeechAction.SPEAK -> {
                // Any previous speaking job is cancelled before its engine is replaced.
                controller.job?.cancel()

                val holder = controller.holder
                // Any provider with incomplete settings falls back to the Android engine.
                val config =
                    if (
                        provider == "openai" &&
                        !openAiApiKey.isBlank() &&
                        !openAiVoice.isBlank() &&
                        !openAiModel.isBlank()
                    ) {
                        OpenAiSpeechConfig(openAiApiKey, openAiVoice, openAiModel)
                    } else if (
                        provider == "elevenlabs" &&
                        !elevenLabsApiKey.isBlank() &&
                        !elevenLabsVoiceId.isBlank() &&
                        !elevenLabsModel.isBlank()
                    ) {
                        ElevenLabsSpeechConfig(elevenLabsApiKey, elevenLabsVoiceId, elevenLabsModel)
                    } else {
                        // Rate and pitch are clamped to 0.5..2.0, so a stored 3.0 becomes 2.0 and
                        // 0.1 becomes 0.5.
                        AndroidSpeechConfig(
                            androidEngine,
                            speechRate.coerceIn(0.5f, 2.0f),
                            pitch.coerceIn(0.5f, 2.0f),
                            2
                        )
                    }

                // The new engine is assigned before the old one is released, with both steps under
                // the holder's lock.
                synchronized(holder) {
                    val previousEngine = holder.engine
                    holder.engine = holder.createEngine(config)
                    previousEngine.release()
                }

                // PREPARING is set before the job launches, so a tap that arrives before speech
                // begins takes the STOP branch.
                controller.state.value = SpeechState.PREPARING

                controller.job =
                    controller.scope.launch {
                        controller.speak(sampleText)
                    }
            }

            // Stopping cancels the job, drops its reference, shuts the current engine down and
            // returns the state to IDLE.
            SpeechAction.STOP -> {
                controller.job?.cancel()
                controller.job = null

                controller.holder.engine.shutdown()

                controller.state.value =
                    SpeechState.IDLE
            }
        }
        Unit
        }
    else -> {
            // The default branch builds a TerminalSession from the application's session list and
            // settings, plus two nullable strings passed as given.
            val application = first as AndCodeApplication

        TerminalSession(
            application.terminalSessions,
            application.settingsRepository,
            second as String?,
            third as String?
        )
        }
    }
}
