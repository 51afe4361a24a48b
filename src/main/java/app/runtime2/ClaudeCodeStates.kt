/*
 * The state families that ClaudeCodeUiState holds: the install progress, the last update's
 * outcome and the sign-in state of the CLI. QuestionItem is open (not sealed) because the Java
 * InstallingStep implements it. Their cases live in files of their own (ReadyStatus,
 * InstallingStep, FailedResult2; AlreadyLatest2, Updated; SignedIn, VerifyingState,
 * AwaitingBrowserState).
 */
package app.runtime2

/** Progress of installing the Claude Code CLI. */
interface QuestionItem {
    /** Nothing installing. */
    data object Idle : QuestionItem
}

/** How the last update of the CLI ended, with the version it left installed. */
sealed interface VersionStatus {
    val version: String
}

/** Sign-in state of the Claude Code CLI. */
sealed interface ChatState {
    /** Not signed in, and no login running. */
    data object Disconnected : ChatState
}

/** The built-in system prompt presets; none ship with the app. */
val SYSTEM_PROMPT_PRESETS: List<SystemPromptPreset> = emptyList()
