/*
 * Small platform helpers that the app calls under one name: a lazy value and the runtime
 * permission check (ContextCompat.checkSelfPermission, PERMISSION_GRANTED is 0).
 */
package app.preview

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.PrivacyTip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.core.content.ContextCompat

object CharPredicates {
    /** A value built by [initializer] on first use. */
    @JvmStatic
    fun <T> D(initializer: () -> T): Lazy<T> = lazy(initializer)

    @JvmStatic
    fun checkPermission(context: Context, permission: String): Int = ContextCompat.checkSelfPermission(context, permission)

    @JvmStatic
    fun n(context: Context, permission: String): Int = checkPermission(context, permission)

    /** The settings section card's "About" row icon. */
    @JvmStatic
    fun getPrimaryIcon(): ImageVector = Icons.Outlined.Info

    /** The settings section card's "Privacy" row icon. */
    @JvmStatic
    fun getSecondaryIcon(): ImageVector = Icons.Outlined.PrivacyTip

    /** The file list's code-file icon (files/FileIcons). */
    @JvmStatic
    fun codeIcon(): ImageVector = Icons.Filled.Code

    /** The file list's folder icon (files/FileIcons). */
    @JvmStatic
    fun folderIcon(): ImageVector = Icons.Filled.Folder

    /** The file list's fallback page icon, built on first use by files/FileIcons. */
    @JvmStatic
    var cachedGetInsertDriveFileIcon: ImageVector? = null

    /** The system back handler (androidx.activity.compose.BackHandler), as compose/ContentRenderer calls it. */
    @androidx.compose.runtime.Composable
    fun CallbackHandler(enabled: Boolean, onInvoke: () -> Unit) = androidx.activity.compose.BackHandler(enabled, onInvoke)
}
