/*
 * Border helper with the width in whole dp, as the chat's cards call it.
 */
package ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.shared.AppSupport

fun createBorderStroke(color: Color, width: Int) = AppSupport.createBorderStroke(color, width.dp)
