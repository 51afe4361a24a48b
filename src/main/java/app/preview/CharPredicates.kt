/*
 * Small platform helpers that the app calls under one name: a lazy value and the runtime
 * permission check (ContextCompat.checkSelfPermission, PERMISSION_GRANTED is 0).
 */
package app.preview

import android.content.Context
import androidx.compose.material.icons.Icons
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
}
