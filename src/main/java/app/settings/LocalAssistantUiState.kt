/*
 * The local assistant's screen state (Claude Code on the device, the connection screen's assistant)
 * under the name SessionStateContinuation's settings case reads it by.
 */
package app.settings

typealias LocalAssistantUiState = app.runtime2.ClaudeCodeUiState
