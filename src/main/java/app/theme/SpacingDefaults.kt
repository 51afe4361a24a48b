/*
 * The app's spacing steps, for paddings and the gaps between list items, cards and sections.
 */
package app.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object SpacingDefaults {
    val small: Dp @JvmName("getSmall") get() = 8.dp
    val medium: Dp = 16.dp
    val itemGap: Dp = 8.dp
    val sectionGap: Dp = 12.dp
    val headerHorizontal: Dp = 16.dp
    val headerVertical: Dp = 12.dp
    val cardHorizontal: Dp = 16.dp
    val cardVertical: Dp = 12.dp
    val ScreenPadding: Dp = 16.dp
    val ListBottomPadding: Dp = 88.dp

    /** The chat welcome screen's padding and the gaps under its badge, title and subtitle. */
    val screenHorizontal: Dp = 24.dp
    val screenVertical: Dp = 32.dp
    val afterBadge: Dp = 16.dp
    val afterTitle: Dp = 8.dp
    val afterSubtitle: Dp = 24.dp

    /** The gap between the rows of a screen's list. */
    val Medium: Dp @JvmName("getListGap") get() = 12.dp
}
