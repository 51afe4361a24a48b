package app.pullrequest

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.CallSplit
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.Merge
import androidx.compose.ui.graphics.vector.ImageVector
import com.dalvaro.andcode.core.api.PullRequestState

/** The icon of a pull request chip for the request's state (the overflow chip uses Merge too). */
fun pullRequestStateIcon(state: PullRequestState): ImageVector = when (state) {
    PullRequestState.OPEN -> Icons.AutoMirrored.Filled.CallSplit
    PullRequestState.DRAFT -> Icons.Filled.EditNote
    PullRequestState.MERGED -> Icons.Filled.Merge
    PullRequestState.CLOSED -> Icons.Filled.Close
}
