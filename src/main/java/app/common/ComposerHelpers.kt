/*
 * Compose runtime helpers under the name the lowered archive lambdas call them by.
 */
package app.common

import androidx.compose.runtime.State
import androidx.compose.runtime.updateChangedFlags

object ComposerHelpers {
    /** The changed flags a restart lambda passes on (Compose's updateChangedFlags). */
    @JvmStatic
    fun updateChangedFlags(flags: Int): Int = androidx.compose.runtime.updateChangedFlags(flags)

    @JvmStatic
    fun <T> derivedStateOf(calculation: () -> T): State<T> = androidx.compose.runtime.derivedStateOf(calculation)
}
