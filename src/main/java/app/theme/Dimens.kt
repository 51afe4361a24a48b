/*
 * Spacing the chat's cards share (permission card, tool rows).
 */
package app.theme

import androidx.compose.ui.unit.dp

object Dimens {
    val cardPadding = 12.dp
    val itemSpacing = 8.dp
    val horizontalPadding = 16.dp
}
