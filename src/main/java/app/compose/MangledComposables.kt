/*
 * Library functions whose JVM names carry a '-' (value-class mangling), which Java cannot name:
 * one-line wrappers that the app's Java (lowered Compose) code calls instead.
 */
package app.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** kotlin.Result box of a suspend function's raw result (what `Result.box-impl` does). */
fun boxResult(value: Any?): Any = Result<Any?>(value)

/** ColorScheme.background (getter `getBackground-0d7_KjU`). */
@JvmName("background")
fun background(scheme: ColorScheme): Color = scheme.background

/** material3 Surface-T9BRK9s, same parameters, defaults and order. */
@Composable
@JvmName("Surface")
fun Surface(
    modifier: Modifier = Modifier,
    shape: Shape = RectangleShape,
    color: Color = MaterialTheme.colorScheme.surface,
    contentColor: Color = contentColorFor(color),
    tonalElevation: Dp = 0.dp,
    shadowElevation: Dp = 0.dp,
    border: BorderStroke? = null,
    content: @Composable () -> Unit,
) = androidx.compose.material3.Surface(modifier, shape, color, contentColor, tonalElevation, shadowElevation, border, content)
