/*
 * Builds the row content for a pull request chip. It shows a 14dp icon chosen by
 * pullRequestStateIcon from the state, then the number prefixed with "#", so 42 reads "#42". The
 * title follows only when it is non-null. The number and the title are set with different font
 * weights.
 */
package app.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.pullrequest.pullRequestStateIcon
import com.dalvaro.andcode.core.api.PullRequestState
import androidx.compose.ui.text.font.FontWeight

internal fun pullRequestChip(state: PullRequestState, number: Int, title: String?): @Composable RowScope.() -> Unit =
    {
        Icon(
            pullRequestStateIcon(state),
            contentDescription = null,
            modifier = Modifier.size(14.dp),
        )
        Text(
            "#$number",
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.labelMedium,
        )
        if (title != null) {
            // An empty but non-null title still adds an empty Text.
            Text(
                title,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
