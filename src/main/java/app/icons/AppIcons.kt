/*
 * The icons of the about sheet's rows and of a restored update, and the app's named icons (Material icons).
 */
package app.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.ui.graphics.vector.ImageVector

val FeedbackIcon: ImageVector get() = Icons.Filled.Feedback
val InfoIcon: ImageVector get() = Icons.Filled.Info
val LinkIcon: ImageVector get() = Icons.Filled.Link
val RestoreIcon: ImageVector get() = Icons.Filled.Restore

/** The app's named icons: the star-the-repository button's and a workspace's that is not selected. */
object AppIcons {
    val caldaLin: ImageVector get() = Icons.Filled.Star

    fun unselectedWorkspace(): ImageVector = Icons.Outlined.Folder
}
