/*
 * The names the Claude Code controller and its auth tasks give the CLI's sign-in and install
 * states: signed in with an account, signed out, and installed, installing or not installed.
 */
package app.runtime2

typealias AuthState = ChatState

internal typealias AuthSignedIn = SignedIn

val AuthSignedOut: ChatState get() = ChatState.Disconnected

typealias CliInstalled = ReadyStatus

typealias CliInstalling = InstallingStep

val CliNotInstalled: QuestionItem get() = QuestionItem.Idle
