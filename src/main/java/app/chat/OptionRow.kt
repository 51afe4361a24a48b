/*
 * Packs two unrelated renderings into one class behind an integer kind: kind 0 centers an icon in
 * its space, and kind 1 emits a set of tabs bound to a shared selected index. The public
 * constructors fix the kind and store the typed arguments in the untyped payload and value fields.
 * Render casts those fields back, so the kind must match what was stored.
 */
package app.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * The constructor is private, so only the two public ones can pair a kind with the payload it
 * expects.
 */
class OptionRow private constructor(
    private val kind: Int,
    private val size: Float,
    private val payload: Any?,
    private val value: Any?,
) {
    /**
     * The minWidth value is stored as size and handed to each tab's modifier call.
     */
    constructor(labels: List<String>, minWidth: Float, selectedIndex: MutableIntState) :
        this(1, minWidth, labels, selectedIndex)

    constructor(icon: ImageVector, contentDescription: String?, size: Float) :
        this(0, size, icon, contentDescription)

    @Composable
    fun Render() {
        if (kind == 0) {
            // Centered icon filling the available space.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The size is read as dp; for example, 24f gives a 24.dp icon.
                Icon(payload as ImageVector, value as String?, Modifier.size(size.dp))
            }
        } else {
            // One tab per label; the tab at the selected index is shown as selected.
            (payload as List<*>).forEachIndexed { index, item ->
                val label = item as String
                val selectedIndex = value as MutableIntState
                val selected = selectedIndex.intValue == index
                // The click lambda is remembered per state and index, so it is reused across
                // recompositions and rebuilt only when either changes. With labels A, B, C,
                // clicking B writes 1 to the shared state, and every tab recomposes so that only B
                // reads as selected.
                val onClick = remember(selectedIndex, index) {
                    { selectedIndex.intValue = index }
                }
                Tab(
                    selected = selected,
                    onClick = onClick,
                    modifier = Modifier.defaultMinSize(minWidth = size.dp),
                    text = { Text(label) },
                )
            }
        }
    }
}
