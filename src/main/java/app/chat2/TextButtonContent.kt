/*
 * Supplies the inner content for several buttons: each shared companion instance holds an index,
 * and invoke maps that index to a string resource, with index 6 adding a leading add icon and
 * index 8 an error-coloured label.
 */
package app.chat2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.runtime2.addIcon

/**
 * label is a branch index, not a resource id; values outside 0 to 8 fall to the else branch.
 */
internal class TextButtonContent(private val label: Int) {
    companion object {
        val firstTextButton = TextButtonContent(0)

        val secondTextButton = TextButtonContent(1)

        val firstButton = TextButtonContent(2)

        val thirdTextButton = TextButtonContent(3)

        val fourthTextButton = TextButtonContent(4)

        val fifthTextButton = TextButtonContent(5)

        val iconButton = TextButtonContent(6)

        val sixthTextButton = TextButtonContent(7)

        val coloredTextButton = TextButtonContent(8)

        val defaultTextButton = TextButtonContent(9)
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        when (label) {
            0 -> Text(stringResource(2131755530))
            1 -> Text(stringResource(2131755531))
            2 -> Text(stringResource(2131756669))
            // Indices 3, 5 and 7, and any unknown index, all show this same string resource.
            3 -> Text(stringResource(2131755237))
            4 -> Text(stringResource(2131756240))
            5 -> Text(stringResource(2131755237))
            6 -> {
                // The icon has no content description, since the text that follows labels the
                // button.
                Icon(addIcon, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text(stringResource(2131755952), style = MaterialTheme.typography.labelLarge)
            }
            7 -> Text(stringResource(2131755237))
            // The error colour sets this label apart from the other buttons.
            8 -> Text(stringResource(2131755540), color = MaterialTheme.colorScheme.error)
            else -> Text(stringResource(2131755237))
        }
    }
}
