/*
 * The icons of the about sheet's rows and of a restored update (Material icons).
 */
package app.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Restore
import androidx.compose.ui.graphics.vector.ImageVector

val FeedbackIcon: ImageVector get() = Icons.Filled.Feedback
val InfoIcon: ImageVector get() = Icons.Filled.Info
val LinkIcon: ImageVector get() = Icons.Filled.Link
val RestoreIcon: ImageVector get() = Icons.Filled.Restore
