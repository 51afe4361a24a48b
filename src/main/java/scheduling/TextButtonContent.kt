/*
 * Composable label bodies for text buttons, each fixed by its constructor index to one string
 * resource and optional colour or weight. The companion holds one shared instance per index, so
 * callers reuse these objects instead of building new ones.
 */
package scheduling

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

// Label content for TextButtons; [arity] selects which label is shown.
internal class TextButtonContent(private val arity: Int) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Indices 0 and 3 render the same string with the same plain style, as do 1 and 4, while 2
        // shows that first string in bold.
        when (arity) {
            0 -> Text(stringResource(2131756296))
            1 -> Text(stringResource(2131756248))
            2 -> Text(stringResource(2131756296), fontWeight = FontWeight.SemiBold)
            3 -> Text(stringResource(2131756296))
            4 -> Text(stringResource(2131756248))
            5 -> Text(stringResource(2131755540), color = MaterialTheme.colorScheme.error)
            6 -> Text(stringResource(2131755237))
            else -> Text(stringResource(2131756266), color = MaterialTheme.colorScheme.onErrorContainer, fontWeight = FontWeight.SemiBold)
        }
    }

    companion object {
        @JvmField
        val FIRST_LABEL = TextButtonContent(0)

        @JvmField
        val SECOND_LABEL = TextButtonContent(1)

        @JvmField
        val BOLD_FIRST_LABEL = TextButtonContent(2)

        @JvmField
        val FIRST_LABEL_ALT = TextButtonContent(3)

        @JvmField
        val SECOND_LABEL_ALT = TextButtonContent(4)

        @JvmField
        val COLORED_LABEL = TextButtonContent(5)

        @JvmField
        val THIRD_LABEL = TextButtonContent(6)

        /**
         * Index 7 has no case of its own, so it renders through the else branch, as any index
         * above 6 would.
         */
        @JvmField
        val BOLD_COLORED_LABEL = TextButtonContent(7)
    }
}
