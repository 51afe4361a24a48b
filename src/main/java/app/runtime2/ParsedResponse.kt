/*
 * Carries everything parsing yields as one immutable value. Every field defaults to an empty list,
 * null or false, so callers set only what they found.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodeCommand
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeSkill
import com.dalvaro.andcode.core.api.OpenCodeTodo
import model.RateLimit

data class ParsedResponse internal constructor(
    val events: List<StreamEvent> = emptyList(),
    val messages: List<ChatMessageUiModel> = emptyList(),
    val claudeSessionId: String? = null,
    val resolvedModel: String? = null,
    val todos: List<TodoUiModel>? = null,
    val slashCommands: List<SlashCommandOption>? = null,
    val skills: List<SkillOption>? = null,
    val rateLimit: RateLimit? = null,
    val turnFinished: Boolean = false,
    val errorMessage: String? = null,
    val costTotal: Double? = null
) {
}

/** What ClaudeSessionMapper yields: the OpenCode events, messages, todos, commands and skills of the records. */
typealias StreamEvent = OpenCodeEvent
typealias ChatMessageUiModel = OpenCodeMessage
typealias TodoUiModel = OpenCodeTodo
typealias SlashCommandOption = OpenCodeCommand
typealias SkillOption = OpenCodeSkill
