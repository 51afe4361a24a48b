/*
 * The names the connection screen (app.workspace.ConnectionViewModel) uses for the local runtime's
 * classes and for the states of the Claude Code login terminal.
 */
package app.chat

import app.runtime2.ChatState

/** The local OpenCode runtime: its state flow says whether the server runs and why it failed. */
typealias RuntimeManager = app.runtime2.LocalRuntimeManager

/** Starts the local runtime's foreground service. */
typealias RuntimeBridge = app.runtime2.LocalRuntimeLauncher

/** The login command failed, with its message and the terminal output so far. */
internal typealias FailedState = app.runtime2.LoginFailed

/** No login running: the terminal was reset before its command starts again. */
typealias Idle = ChatState.Disconnected

/** No login running: the user stopped the terminal. */
typealias StoppedState = ChatState.Disconnected
