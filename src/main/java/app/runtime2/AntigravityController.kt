/*
 * Holds the Antigravity settings card's state: install and removal jobs and progress callbacks
 * replace it with new copies, the card reads it as uiState.
 */
package app.runtime2

import kotlinx.coroutines.flow.MutableStateFlow

class AntigravityController {
    val state = MutableStateFlow(AntigravityControllerState())

    /** The progress callbacks' name for [state]. */
    val uiState: MutableStateFlow<AntigravityControllerState> get() = state
}
