/*
 * Draws one section heading: a label, the size of the matching list in InboxState, and a theme
 * colour as the tint.
 */
package app.inbox

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dalvaro.andcode.R
import app.theme.ColorSchemeLocal as LocalColors

// Section 0 = approvals, 1 = running, anything else = finished.
@Composable
internal fun SectionHeader(
    section: Int,
    state: InboxState,
) {
    // The count always comes from the list size. For example, with three running entries, section
    // 1 shows 3 beside the running label, and section 2 shows state.finished.size.
    when (section) {
        0 -> SectionHeaderLabel(
            label = stringResource(R.string.approvals),
            count = state.pendingApprovals.size,
            tint = LocalColors.current.warning,
        )
        1 -> SectionHeaderLabel(
            label = stringResource(R.string.running),
            count = state.running.size,
            tint = LocalColors.current.accent,
        )
        else -> SectionHeaderLabel(
            label = stringResource(R.string.recent_activity),
            count = state.finished.size,
            tint = LocalColors.current.foregroundExtraMuted,
        )
    }
}
