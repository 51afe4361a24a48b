package app.message

import androidx.compose.material3.DrawerState

/** The navigation graph's name for the main screen's drawer state. */
typealias MessageHostState = DrawerState
