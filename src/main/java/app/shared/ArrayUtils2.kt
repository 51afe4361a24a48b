/*
 * Holds the numbers icon once HistorySettingsContent has built it, so its path is built only once.
 */
package app.shared

import androidx.compose.ui.graphics.vector.ImageVector

object ArrayUtils2 {
    @JvmField
    var numbersIcon: ImageVector? = null
}
