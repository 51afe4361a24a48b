package app.ui

import androidx.compose.ui.platform.SoftwareKeyboardController

/** The navigation graph's name for the screen's software keyboard controller. */
typealias UiController = SoftwareKeyboardController
