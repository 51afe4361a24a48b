/*
 * Shows processing progress for a usage state as a lazy list item, with the bar and counter
 * animated in and out by AnimatedVisibility.
 */
package app.usage

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.theme.SpacingDefaults

// Progress bar and counter, shown while fewer items are processed than there are in total.
@Composable
internal fun LazyItemScope.UsageCardContent(state: UsageUiState) {
    // The block animates out once processed reaches total, and a total of 0 keeps it hidden unless
    // processed is negative.
    AnimatedVisibility(visible = state.processed < state.total) {
        Column(modifier = Modifier) {
            // The fraction is processed over total, so 3 of 12 gives 0.25. It is only computed
            // while processed is below total.
            LinearProgressIndicator(
                progress = { state.processed.toFloat() / state.total },
                modifier = Modifier.fillMaxWidth()
            )
            Text(
                text = stringResource(2131756581, state.processed, state.total),
                modifier = Modifier.padding(top = SpacingDefaults.small),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}
