/*
 * What ClaudeSessionMapper keeps of one subagent (the records under one parent tool-use id): its
 * parts by id in arrival order, the ids of its tool calls still waiting for a result, and the
 * assistant message it is writing. When a user record ends that message (lastMessageId set to
 * null), its id stays as previousMessageId, so that the subagent's next assistant message takes
 * over its text and reasoning parts instead of adding new ones.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodePart

internal class MessageGroupState {
    val parts = LinkedHashMap<String, OpenCodePart>()
    val pendingToolUseIds = LinkedHashSet<String>()
    var previousMessageId: String? = null

    var lastMessageId: String? = null
        set(value) {
            if (value == null && field != null) previousMessageId = field
            field = value
        }
}
