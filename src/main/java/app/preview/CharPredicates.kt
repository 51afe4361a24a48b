/*
 * Small platform helpers that the app calls under one name: a lazy value and the runtime
 * permission check (ContextCompat.checkSelfPermission, PERMISSION_GRANTED is 0).
 */
package app.preview

import android.content.Context
import androidx.core.content.ContextCompat

object CharPredicates {
    /** A value built by [initializer] on first use. */
    @JvmStatic
    fun <T> D(initializer: () -> T): Lazy<T> = lazy(initializer)

    @JvmStatic
    fun checkPermission(context: Context, permission: String): Int = ContextCompat.checkSelfPermission(context, permission)

    @JvmStatic
    fun n(context: Context, permission: String): Int = checkPermission(context, permission)
}
