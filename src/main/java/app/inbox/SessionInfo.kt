/*
 * The inbox's session rows as SessionStateContinuation builds them: rootOf walks a session up to
 * its top-level session, buildEntry makes a session's row, SessionEntry is a row of the Running
 * section and EntryComparator orders a section's rows, most recently updated first.
 */
package app.inbox

import app.session.RuntimeSessionRef
import com.dalvaro.andcode.core.api.OpenCodeSession

object SessionInfo {
    /** The top-level session of [sessionId]: each parent is read from the session list, else from [parentOf]. */
    fun rootOf(byId: Map<String, RuntimeSessionRef>, parentOf: (String) -> String?, sessionId: String): String {
        var current = sessionId
        while (true) {
            current = byId[current]?.session?.parentId ?: parentOf(current) ?: return current
        }
    }

    /**
     * The row of [sessionId]: its session from the list (only its id when the list lacks it, then
     * served by [fallbackRuntimeId]), naming its runtime only when that is not the selected one.
     */
    fun buildEntry(
        selectedRuntimeId: String?,
        sessionId: String,
        fallbackRuntimeId: String?,
        byId: Map<String, RuntimeSessionRef>,
    ): InboxChat {
        val ref = byId[sessionId]
        val runtimeId = ref?.runtimeId ?: fallbackRuntimeId
        return InboxChat(ref?.session ?: OpenCodeSession(sessionId), runtimeId.takeUnless { it == selectedRuntimeId })
    }
}

/** A row of the Running section; its key differs from the same session's row under Recent activity. */
data class SessionEntry(val entry: InboxChat) : InboxItem {
    override val itemKey: String get() = "running:${entry.sessionId}"
}

/** The session row an item stands for: a Running row's entry, or the row itself. */
internal val InboxItem.chat: InboxChat get() = if (this is SessionEntry) entry else this as InboxChat

/** Most recently updated first; [kind] 0 orders Running rows, 1 session rows. */
class EntryComparator(private val kind: Int) : Comparator<InboxItem> {
    private fun updatedOf(item: InboxItem): Long {
        val session = if (kind == 0) (item as SessionEntry).entry.session else (item as InboxChat).session
        return session.time.updated ?: session.time.created
    }

    override fun compare(a: InboxItem, b: InboxItem): Int = updatedOf(b).compareTo(updatedOf(a))
}
