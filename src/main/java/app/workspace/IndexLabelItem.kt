/*
 * Draws one editor line-number label for a lazy list row, converting the zero-based index to a
 * one-based number.
 */
package app.workspace

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text
import app.theme.CodeFontFamily

@Composable
internal fun LazyItemScope.IndexLabelItem(index: Int) {
    Text(
        text = (index + 1).toString(),
        modifier = Modifier.width(40.dp),
        color = LineNumberColor,
        fontSize = 12.sp,
        fontFamily = CodeFontFamily,
        textAlign = TextAlign.End,
        lineHeight = 18.sp,
    )
}
