/*
 * Holds the Antigravity settings card's state: install and removal jobs and progress callbacks
 * replace it with new copies, the card reads it as uiState.
 */
package app.runtime2

import kotlinx.coroutines.flow.MutableStateFlow

class AntigravityController internal constructor(private val provider: AntigravityProvider) {
    val state = MutableStateFlow(AntigravityControllerState())

    /** The progress callbacks' name for [state]. */
    val uiState: MutableStateFlow<AntigravityControllerState> get() = state

    /** The permission mode the chat screen picks: of [sessionId]'s chat, or (null) the default one. */
    fun setMode(mode: PermissionMode, sessionId: String?) = provider.setMode(mode, sessionId)
}
