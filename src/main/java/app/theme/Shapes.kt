/*
 * The app's shapes by the names the screens read them: the welcome screen's agent badge.
 */
package app.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

object Shapes {
    val badge: RoundedCornerShape = RoundedCornerShape(16.dp)
}
