/*
 * Icons of the router and git settings rows (settings RouterSettingsContent): git operations, the
 * request-filter switch and the logs entry; routerIcon caches the router icon that screen builds
 * from its own path the first time it draws.
 */
@file:JvmName("PreviewIcons")

package app.preview

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountTree
import androidx.compose.material.icons.outlined.Article
import androidx.compose.material.icons.outlined.ToggleOn
import androidx.compose.ui.graphics.vector.ImageVector

val gitHubIcon: ImageVector get() = Icons.Outlined.AccountTree

val switchIcon: ImageVector get() = Icons.Outlined.ToggleOn

val logIcon: ImageVector get() = Icons.Outlined.Article

@JvmField
var routerIcon: ImageVector? = null
