package app.usage

import app.session.RuntimeSessionRef

/**
 * Pairs one chat's session reference with its summed usage totals and its last-active timestamp.
 */
data class ChatUsageRow(val ref: RuntimeSessionRef, val totals: UsageTotals, val lastActive: Long)
