/*
 * The "add" icon that the add-project button shows before its label.
 */
package app.runtime2

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.ui.graphics.vector.ImageVector

val addIcon: ImageVector get() = Icons.Filled.Add
