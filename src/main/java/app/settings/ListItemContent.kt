/*
 * Renders one row of a lazy list: the element at the given index is cast to the type its kind
 * expects and passed to the matching composable. Command, provider and skill rows share a
 * full-width Surface with medium shape and 1 dp tonal elevation, and differ only in the
 * ActionLambda2 selector and element. The index must lie within items, and an element of the wrong
 * type fails with ClassCastException.
 */
package app.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import app.compose.composeCall
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.actions.ActionLambda2
import app.chat.StringLambda
import app.inbox.DocumentScreen
import app.ui.ThemedCard
import app.ui2.ItemPlaceholder
import app.workspace.SearchMatchLambda
import com.dalvaro.andcode.core.api.ConfiguredProvider
import com.dalvaro.andcode.core.api.OpenCodeCommand
import com.dalvaro.andcode.core.api.OpenCodeSearchMatch
import com.dalvaro.andcode.core.api.OpenCodeSkill

/**
 * Content of one lazy list item; [kind] selects the element type of [items] and how it is shown.
 *
 * kinds:
 *  - 0 List<String>
 *  - 1 List<OpenCodeCommand>
 *  - 2 List<ConfiguredProvider>
 *  - 3 List<OpenCodeSkill>
 *  - 4 elements shown as a placeholder row
 *  - 5 List<String>
 *  - other List<OpenCodeSearchMatch>
 */
class ListItemContent(
    private val kind: Int,
    private val items: List<Any?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    // The lowered item content that LazyListScope.items calls; it composes Content.
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) =
        composeCall(composer, changed) { Content(scope, index) }

    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        // Kinds 0 and 5 both hold strings but render differently, so the kind must match the
        // screen, not just the element type.
        when (kind) {
            0 -> {
                val line = items[index] as String
                DocumentScreen(line)
            }
            1 -> {
                val command = items[index] as OpenCodeCommand
                // The Surface supplies only width, shape and elevation; the row body comes from
                // ActionLambda2 built around the command.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.medium,
                    tonalElevation = 1.dp,
                    content = ActionLambda2(16, command),
                )
            }
            2 -> {
                val provider = items[index] as ConfiguredProvider
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.medium,
                    tonalElevation = 1.dp,
                    content = ActionLambda2(17, provider),
                )
            }
            3 -> {
                val skill = items[index] as OpenCodeSkill
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.medium,
                    tonalElevation = 1.dp,
                    content = ActionLambda2(20, skill),
                )
            }
            4 -> {
                @Suppress("UNUSED_VARIABLE")
                val agent = items[index]
                // Every element renders as the same placeholder, whatever its value.
                ItemPlaceholder()
            }
            5 -> {
                val current = items[index] as String
                ThemedCard(
                    content = StringLambda(current, 25),
                )
            }
            else -> {
                // Any kind other than 0 to 5 is treated as a list of search matches.
                val match = items[index] as OpenCodeSearchMatch
                ThemedCard(
                    content = SearchMatchLambda(match, 1),
                )
            }
        }
    }
}
