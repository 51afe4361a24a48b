/*
 * Builds the row content for a chip that stands for pull requests beyond those shown. It shows a
 * 14dp icon and a label. When hasOverflow is true, the label is a string resource and count is
 * ignored. Otherwise it shows the count, so count 3 reads "+3".
 */
package app.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.R
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Merge
import androidx.compose.material.icons.filled.MoreHoriz

internal fun pullRequestOverflowChip(count: Int, hasOverflow: Boolean): @Composable RowScope.() -> Unit =
    {
        Icon(
            if (hasOverflow) Icons.Filled.MoreHoriz else Icons.Filled.Merge,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
        )
        Text(
            if (hasOverflow) {
                // Label used when more pull requests exist than count can express.
                stringResource(R.string.pull_request_more_available)
            } else {
                "+$count"
            },
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.labelMedium,
        )
    }
