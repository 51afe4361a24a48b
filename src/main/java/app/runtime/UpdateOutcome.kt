/*
 * An update's result as the update card names it (the runtime2 UpdateState family), and the card's status icons.
 */
package app.runtime

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Warning
import androidx.compose.ui.graphics.vector.ImageVector

typealias UpdateOutcome = app.runtime2.UpdateState

val SuccessIcon: ImageVector get() = Icons.Filled.CheckCircle
val WarningIcon: ImageVector get() = Icons.Filled.Warning
val ErrorIcon: ImageVector get() = Icons.Filled.Error
