/*
 * Maps a lazy list index to one report row: 0 and 1 each give ChatRow, 2 to 4 give the agent,
 * model and totals rows, 5 gives primary shares and any higher index gives secondary shares, both
 * measured against total tokens.
 */
package app.usage

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

@Composable
internal fun LazyItemScope.UsageLazyItems(
    report: UsageReport,
    index: Int
) {
    when (index) {
        0 -> ChatRow(report)
        1 -> ChatRow(report)
        2 -> AgentRow(report)
        3 -> ModelRow(report)
        4 -> ReportRow(report.totals)
        5 -> ReadRow(
            stringResource(2131756565),
            report.primaryShares,
            report.totals.totalTokens,
            ShareCategory.PRIMARY
        )
        else -> ReadRow(
            stringResource(2131756564),
            report.secondaryShares,
            report.totals.totalTokens,
            ShareCategory.SECONDARY
        )
    }
}
