/*
 * Keeps the composables for usage list items and share rows as single stored lambdas, so every
 * caller reuses the same instances. shareTitle shows a badge for a share's key, and shareBody
 * shows its text label.
 */
package app.usage

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.text.style.TextOverflow

internal object UsageLambda {

    val loadingItem: @Composable LazyItemScope.() -> Unit = { LoadingItem() }

    val shareTitle: @Composable (UsageShare) -> Unit = { share -> ShareBadge(share.key) }

    /**
     * The label is held to one line and ends in an ellipsis, so a long name never wraps the row.
     */
    val shareBody: @Composable (UsageShare) -> Unit = { share ->
        Text(
            text = shareLabel(share.key),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    val placeholderItem: @Composable LazyItemScope.() -> Unit = { PlaceholderItem() }
}
