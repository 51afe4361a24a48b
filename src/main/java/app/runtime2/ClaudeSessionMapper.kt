/*
 * Turns Claude stream-JSON records of type assistant or user into OpenCode messages, parts and
 * MessagePartUpdated events, and keeps state across calls so that later records merge into earlier
 * messages. Top-level records go through processMessage and mapContentBlocks into messagesById.
 * Records with a parent tool-use id go into a per-tool MessageGroupState, and their parts are
 * nested as serialized subagent_parts into the tool part that launched them, up to a top-level
 * message. A tool result merges into the tool_use part with the same id. An async Task or Agent
 * launch stays running until a task-notification user record settles it.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodeCacheTokens
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeMessageInfo
import com.dalvaro.andcode.core.api.OpenCodeModelReference
import com.dalvaro.andcode.core.api.OpenCodePart
import com.dalvaro.andcode.core.api.OpenCodeSessionTokens
import com.dalvaro.andcode.core.api.OpenCodeTime
import com.dalvaro.andcode.core.api.OpenCodeTodo
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.util.UUID

/**
 * One instance serves one session and is stateful: every call reads and updates the maps below, so
 * records must be fed in stream order.
 */
internal class ClaudeSessionMapper(
    private val sessionId: String,
    private val json: Json,
    private val messages: MessageSource,
    private var maxCost: Double?,
    modelName: String?,
) {
    /**
     * Null when no model name is given; otherwise every newly created message info carries the
     * provider id claude-code with that name.
     */
    private val model = modelName?.let {
        OpenCodeModelReference("claude-code", it)
    }

    private var currentMessageId: String? = null
    /**
     * Ids of assistant messages that received input-token usage, in the order they were first
     * seen; applyUsage only ever patches the first one.
     */
    val messageIdsWithTokens = mutableListOf<String>()
    /**
     * Tool-use id to the message holding its part; an entry is removed as soon as a result
     * arrives.
     */
    private val pendingToolUses = mutableMapOf<String?, OpenToolRef>()
    /**
     * Tool-use id to its message id, kept after the result arrives. Notifications and subagent
     * updates need it after pendingToolUses has dropped the entry.
     */
    private val toolUseMessageIds = mutableMapOf<String?, String?>()
    private val messagesById = mutableMapOf<String?, OpenCodeMessage>()
    /**
     * Subagent state keyed by the tool-use id that spawned the subagent, which is the
     * parent_tool_use_id of the subagent's records.
     */
    private val sessionStates = mutableMapOf<String?, MessageGroupState>()
    /**
     * Tool-use id issued inside a subagent mapped to that subagent's key, so updates can climb
     * from nested tools to the top-level part.
     */
    private val toolUseParentIds = mutableMapOf<String?, String?>()
    /**
     * Tool-use ids whose tool name is Task or Agent; only their results are checked for an async
     * launch.
     */
    private val taskToolIds = hashSetOf<String?>()
    /**
     * Tool uses launched asynchronously that are still waiting for a final task notification.
     */
    private val asyncToolIds = mutableSetOf<String?>()
    /**
     * Agent id reported by an async launch mapped to the tool-use id that launched it;
     * notifications that carry only a task id are resolved through this map.
     */
    private val agentToolUseIds = mutableMapOf<String?, String?>()
    /**
     * Notifications already applied; an equal notification seen again is skipped.
     */
    private val handledNotifications = hashSetOf<TaskNotification?>()

    @Volatile
    var finished = false
        private set

    /** [finished] under the name the prompt and the stream host use: set by a result record, cleared by a new prompt. */
    var turnFinished: Boolean
        get() = finished
        set(value) { finished = value }

    /**
     * Only assistant and user records produce output; any other type, or a missing type, yields an
     * empty ParsedResponse.
     */
    fun processRecord(root: JsonObject, cancelledAt: Long?): ParsedResponse {
        val type = root.getStringValue("type") ?: return ParsedResponse()
        return when (type) {
            "assistant", "user" -> {
                // A non-blank parent tool-use id routes the record into that subagent's state
                // instead of a top-level message.
                val parentToolUseId = parentToolUseId(root)
                if (parentToolUseId != null) processSubagentMessage(parentToolUseId, root, type)
                else processMessage(root, type, splitResults = true, root.getStringValue("uuid"), cancelledAt)
            }
            else -> ParsedResponse()
        }
    }

    /**
     * Entry point for records already known to belong to a subagent; it discards the resulting
     * events, so its updates only show up in later top-level output.
     */
    fun processSubagentRecord(root: JsonObject, parentToolUseId: String) {
        val type = root.getStringValue("type") ?: return
        if (type != "assistant" && type != "user") return
        processSubagentMessage(parentToolUseId, root, type)
    }
    /**
     * The <task-notification> blocks of one user text, each read from its task-id, tool-use-id,
     * status, summary and result tags; a block without a status is skipped.
     */
    private fun extractTaskNotifications(text: String): List<TaskNotification> =
        TASK_NOTIFICATION_PATTERN.findAll(text).mapNotNull { match ->
            val body = match.groupValues[1]
            fun tag(name: String) = Regex("<$name>(.*?)</$name>", RegexOption.DOT_MATCHES_ALL).find(body)?.groupValues?.get(1)?.trim()
            TaskNotification(tag("tool-use-id"), tag("task-id"), tag("status") ?: return@mapNotNull null, tag("summary").orEmpty(), tag("result").orEmpty())
        }.toList()

    /**
     * Normalizes content to a list of blocks, handles task notifications, then maps the blocks,
     * splitting tool results from prompt text when splitResults is set.
     */
    private fun processMessage(root: JsonObject, role: String, splitResults: Boolean, uuid: String?, cancelledAt: Long?): ParsedResponse {
        val message = root["message"] as? JsonObject ?: return ParsedResponse()
        // A plain string content becomes one synthetic text block; non-object array entries are
        // dropped.
        val content = when (val value = message["content"]) {
            is JsonArray -> value.mapNotNull { it as? JsonObject }
            is JsonPrimitive -> listOf(JsonObject(mapOf("type" to JsonPrimitive("text"), "text" to value)))
            else -> emptyList()
        }
        if (content.isEmpty()) return ParsedResponse()
        if (role == "user") {
            // A user record made only of task-notification text is consumed here: it produces no
            // user message, only updates to the tool parts it refers to.
            extractUserTexts(root, content)?.let { texts ->
                val notifications = texts.flatMap { extractTaskNotifications(it) }
                return applyTaskNotifications(notifications)
            }
        }
        // Assistant records map as they are; an unsplit user record is mapped with the assistant
        // role.
        if (!splitResults || role != "user") {
            return mapContentBlocks(root, message, content, if (role == "user") "assistant" else role, allowToolResults = true, uuid, cancelledAt)
        }
        val toolResults = content.filter { it.getStringValue("type") == "tool_result" }
        val remaining = content.filter { it.getStringValue("type") != "tool_result" }
        // Example: a user record with only tool_result blocks maps as assistant with results
        // allowed, and one with only text maps as user without results.
        if (toolResults.isEmpty() || remaining.isEmpty()) {
            return mapContentBlocks(root, message, content, if (toolResults.isNotEmpty()) "assistant" else role, allowToolResults = toolResults.isNotEmpty(), uuid, cancelledAt)
        }
        // Mixed content is mapped twice: results join the assistant message that issued the tool
        // calls, and the remaining blocks form a user prompt; events keep that order.
        val results = mapContentBlocks(root, message, toolResults, "assistant", allowToolResults = true, uuid, cancelledAt)
        val prompts = mapContentBlocks(root, message, remaining, "user", allowToolResults = false, uuid, cancelledAt)
        return ParsedResponse(
            events = results.events + prompts.events,
            messages = results.messages + prompts.messages,
            claudeSessionId = results.claudeSessionId ?: prompts.claudeSessionId,
            resolvedModel = results.resolvedModel ?: prompts.resolvedModel,
            todos = prompts.todos ?: results.todos,
        )
    }

    /**
     * Returns the text blocks only when the record is a task notification; otherwise returns null.
     */
    private fun extractUserTexts(root: JsonObject, content: List<JsonObject>): List<String>? {
        val texts = content.filter { it.getStringValue("type") == "text" }.map { it.getStringValue("text").orEmpty() }
        if (texts.isEmpty()) return null
        // Any tool_result block means this is a tool reply, not a notification.
        if (content.any { it.getStringValue("type") == "tool_result" }) return null
        val originKind = (root["origin"] as? JsonObject)?.getStringValue("kind")
        return when (originKind) {
            "task-notification" -> texts
            // Without an origin, every text must start with the notification tag after trimming; a
            // single ordinary text rejects the whole record.
            null -> texts.takeIf { it.all { text -> text.trim().startsWith("<task-notification>") } }
            else -> null
        }
    }

    /**
     * Applies each notification to the tool part it targets, collecting the touched messages so
     * that several notifications in one batch build on each other.
     */
    private fun applyTaskNotifications(notifications: List<TaskNotification>): ParsedResponse {
        val events = mutableListOf<OpenCodeEvent>()
        val touchedMessages = linkedMapOf<String?, OpenCodeMessage>()
        notifications.forEach { notification ->
            val toolUseId = notification.toolUseId
                ?.takeIf { it in asyncToolIds || it in agentToolUseIds.values }
                ?: notification.taskId?.let(agentToolUseIds::get)
            if (toolUseId == null) return@forEach
            // Marks the notification as handled only after a target tool use is found, so an
            // unresolvable notification can still be applied if it arrives again.
            if (!handledNotifications.add(notification)) return@forEach
            val messageId = toolUseMessageIds[toolUseId] ?: return@forEach
            val taskMessage = touchedMessages[messageId] ?: messagesById[messageId] ?: return@forEach
            val part = taskMessage.parts.find { it.id == toolUseId } ?: return@forEach
            val state = notification.status
            // A completed notification saying the agent is waiting keeps the tool running
            val waiting = state == "completed" && notification.summary.substringAfterLast('"').contains("is waiting on")
            val failed = !waiting && state != "completed"
            val status = when {
                waiting -> "running"
                state == "completed" -> "completed"
                else -> "error"
            }
            // A waiting agent stays in asyncToolIds for a later notification; any final status
            // removes it and cascades the status into the agent's pending nested tools.
            if (waiting) asyncToolIds += toolUseId else {
                asyncToolIds -= toolUseId
                completeToolUse(toolUseId, status, error = null)
            }
            val updates = buildMap {
                put("status", JsonPrimitive(status))
                put("output", JsonPrimitive(notification.result))
                // Example: status failed with a blank result gives status error, output empty and
                // error failed.
                if (failed) put("error", JsonPrimitive(notification.result.ifBlank { state }))
            }
            // A stale error from an earlier notification is removed before the new values are
            // applied.
            val updatedState = part.state.orEmpty().toMutableMap().apply { remove("error") } + updates
            val updatedPart = attachSubagentParts(part.copy(state = updatedState))
            val updatedMessage = taskMessage.copy(parts = taskMessage.parts.map { if (it.id == toolUseId) updatedPart else it })
            messagesById[messageId] = updatedMessage
            touchedMessages[messageId] = updatedMessage
            events += OpenCodeEvent.MessagePartUpdated(updatedPart)
        }
        return ParsedResponse(events = events, messages = touchedMessages.values.toList())
    }

    /**
     * Merges one subagent record into the state keyed by agentId, the parent tool-use id, and then
     * pushes the refreshed nested parts up to the tool part that launched the subagent.
     */
    private fun processSubagentMessage(agentId: String, root: JsonObject, role: String): ParsedResponse {
        val message = root["message"] as? JsonObject ?: return ParsedResponse()
        val content = when (val value = message["content"]) {
            is JsonArray -> value.mapNotNull { it as? JsonObject }
            is JsonPrimitive -> listOf(JsonObject(mapOf("type" to JsonPrimitive("text"), "text" to value)))
            else -> emptyList()
        }
        if (content.isEmpty()) return ParsedResponse()
        val state = sessionStates.getOrPut(agentId) { MessageGroupState() }
        // Subagent records without an id reuse the last assistant message id of this subagent, or
        // else get a generated one.
        val incomingMessageId = message.getStringValue("id") ?: root.getStringValue("uuid")
        val resolvedMessageId = incomingMessageId ?: state.lastMessageId ?: generateId()
        val parts = state.parts
        if (role == "assistant") {
            val previousMessageId = state.previousMessageId
            // When an assistant id changes after previousMessageId was recorded, the text and
            // reasoning parts are re-keyed to the new id instead of being duplicated; tool parts
            // keep their ids.
            if (incomingMessageId != null && previousMessageId != null && previousMessageId != incomingMessageId) {
                val replacements = parts.entries.toList()
                parts.clear()
                replacements.forEach { (partId, part) ->
                    when {
                        partId == "$previousMessageId-text" -> {
                            val renamedId = "$incomingMessageId-text"
                            parts[renamedId] = part.copy(id = renamedId, messageId = incomingMessageId)
                        }
                        partId == "$previousMessageId-reasoning" -> {
                            val renamedId = "$incomingMessageId-reasoning"
                            parts[renamedId] = part.copy(id = renamedId, messageId = incomingMessageId)
                        }
                        else -> parts[partId] = part
                    }
                }
                state.previousMessageId = null
            }
            state.lastMessageId = resolvedMessageId
        } else {
            // A user record ends the current assistant message, so the next assistant record
            // without an id starts a new one.
            state.lastMessageId = null
        }
        var hasPart = false
        content.forEachIndexed { index, block ->
            val type = block.getStringValue("type")
            // From subagent user records only tool results are kept; the prompt text is dropped.
            if (role == "user" && type != "tool_result") return@forEachIndexed
            val part = createPart(index, resolvedMessageId, block) ?: return@forEachIndexed
            val enrichedPart = if (type == "tool_result") withSubagentMetadata(part, root) else part
            val partId = enrichedPart.id ?: return@forEachIndexed
            when (type) {
                "tool_use" -> {
                    state.pendingToolUseIds += partId
                    // Records which subagent issued this call, so that its own nested subagent can
                    // later find its parent.
                    toolUseParentIds[partId] = agentId
                }
                "tool_result" -> {
                    val toolUseId = block.getStringValue("tool_use_id") ?: partId
                    state.pendingToolUseIds -= toolUseId
                    // Completes any subagent spawned by this nested tool call, using the result's
                    // error flag.
                    completeToolUse(toolUseId, if (block["is_error"]?.jsonPrimitive?.contentOrNull == "true") "error" else "completed", error = null)
                }
            }
            // Merging keeps the tool name and input from the tool_use part when the result arrives
            // under the same id.
            parts[partId] = attachSubagentParts(parts[partId].mergeToolPart(enrichedPart))
            hasPart = true
        }
        // Nothing is emitted when no block produced a part.
        return if (hasPart) attachSubagentEvents(agentId) else ParsedResponse()
    }

    /**
     * Applies a result record's output tokens and final cost to the first message that got input
     * usage; it returns null when neither changes.
     */
    fun applyUsage(root: JsonObject, finalCost: Double?): OpenCodeMessage? {
        val messageId = messageIdsWithTokens.firstOrNull() ?: return null
        val existing = messagesById[messageId] ?: return null
        val usage = root["usage"] as? JsonObject
        val outputTokens = usage?.getLongValue("output_tokens")
        val tokens = existing.info.tokens
        // Output tokens are only written into an existing token record; a message without tokens
        // gets none here.
        val updatedTokens = if (tokens != null && outputTokens != null) tokens.copy(output = outputTokens) else tokens
        if (updatedTokens == existing.info.tokens && finalCost == null) return null
        val updated = existing.copy(
            info = existing.info.copy(
                tokens = updatedTokens,
                cost = finalCost ?: existing.info.cost,
            ),
        )
        messagesById[messageId] = updated
        return updated
    }

    /**
     * Accepts either key spelling; a blank value counts as absent.
     */
    private fun parentToolUseId(root: JsonObject): String? = (root.getStringValue("parent_tool_use_id") ?: root.getStringValue("parentToolUseId"))?.takeIf { it.isNotBlank() }

    /**
     * Maps blocks into one message, records tool bookkeeping, stores the merged message and
     * returns events only for the parts in these blocks.
     */
    private fun mapContentBlocks(root: JsonObject, message: JsonObject, content: List<JsonObject>, role: String, allowToolResults: Boolean, uuid: String?, cancelledAt: Long?): ParsedResponse {
        // The first tool_result whose call id is known supplies the message id of the assistant
        // message that issued the call, so results merge into that message.
        val inheritedMessageId = if (allowToolResults) content.firstNotNullOfOrNull { block -> block.getStringValue("type")?.takeIf { it == "tool_result" }?.let { block.getStringValue("tool_use_id") }?.let { toolUseId -> pendingToolUses[toolUseId]?.messageId ?: toolUseMessageIds[toolUseId] } } else null
        // Falls back to the message id, then the record uuid, then a generated id.
        val resolvedMessageId = inheritedMessageId ?: message.getStringValue("id") ?: uuid ?: generateId()
        currentMessageId = resolvedMessageId
        val mappedParts = content.mapIndexedNotNull { index, block ->
            val type = block.getStringValue("type")
            val created = createPart(index, resolvedMessageId, block) ?: return@mapIndexedNotNull null
            // Async launch: a result for a Task or Agent tool whose tool-use result has isAsync
            // true, or whose text starts with the launch banner.
            val async = type == "tool_result" && created.id in taskToolIds && ((((root["toolUseResult"] as? JsonObject) ?: (root["tool_use_result"] as? JsonObject))?.get("isAsync") as? JsonPrimitive)?.booleanOrNull == true || extractContentText(block).trim().startsWith("Async agent launched successfully."))
            val part = when {
                type != "tool_result" -> created
                // A launched async agent stays running until its task notification arrives
                async -> withSubagentMetadata(created, root).let { it.copy(state = it.state.orEmpty().toMutableMap().apply { remove("output") } + ("status" to JsonPrimitive("running"))) }
                else -> withSubagentMetadata(created, root)
            }
            part.id?.let { partId ->
                when (type) {
                    "tool_use" -> {
                        pendingToolUses[partId] = OpenToolRef(messageId = resolvedMessageId, partId = partId)
                        toolUseMessageIds[partId] = resolvedMessageId
                        // Only Task or Agent calls are remembered for the async check on their
                        // results.
                        if (part.tool == "Task" || part.tool == "Agent") taskToolIds += partId
                    }
                    "tool_result" -> {
                        val toolUseId = block.getStringValue("tool_use_id") ?: partId
                        pendingToolUses.remove(toolUseId)
                        if (async) {
                            asyncToolIds += toolUseId
                            // The agent id comes from the tool-use result, or else from an agentId
                            // line in the result text.
                            val agentId = (((root["toolUseResult"] as? JsonObject) ?: (root["tool_use_result"] as? JsonObject))?.getStringValue("agentId")?.takeIf { it.isNotBlank() }) ?: AGENT_ID_PATTERN.find(extractContentText(block))?.groupValues?.get(1)
                            agentId?.let { agentToolUseIds[it] = toolUseId }
                        } else completeToolUse(toolUseId, if (block["is_error"]?.jsonPrimitive?.contentOrNull == "true") "error" else "completed", error = null)
                    }
                }
            }
            part
        }
        if (mappedParts.isEmpty()) return ParsedResponse()
        val existing = messagesById[resolvedMessageId]
        // Input and cache usage are taken only from assistant records that start or continue their
        // own message, not from results merged into an earlier one; missing cache counts become 0.
        val tokens = if (root.getStringValue("type") == "assistant" && inheritedMessageId == null) {
            (message["usage"] as? JsonObject)?.let { usage ->
                usage.getLongValue("input_tokens")?.let { inputTokens ->
                    OpenCodeSessionTokens(
                        input = inputTokens,
                        cache = OpenCodeCacheTokens(
                            read = usage.getLongValue("cache_read_input_tokens") ?: 0,
                            write = usage.getLongValue("cache_creation_input_tokens") ?: 0,
                        ),
                    )
                }
            }
        } else null
        if (tokens != null && resolvedMessageId !in messageIdsWithTokens) messageIdsWithTokens += resolvedMessageId
        val mergedParts = if (existing != null) {
            // Existing parts keep their order; parts with new ids are appended after them.
            val partsById = existing.parts.associateBy { it.id }.toMutableMap()
            mappedParts.forEach { part -> partsById[part.id] = attachSubagentParts(partsById[part.id].mergeToolPart(part)) }
            partsById.values.toList()
        } else mappedParts.map(::attachSubagentParts)
        // Events carry the merged version of only the parts touched by this record, not the whole
        // message.
        val streamedParts = mappedParts.map { part -> mergedParts.firstOrNull { it.id == part.id } ?: part }
        // A cancellation time widens an existing message's range: created 1000, updated null and
        // cancelledAt 1500 give created 1000 and updated 1500.
        val info = existing
            ?.let { existingMessage -> if (cancelledAt == null) existingMessage.info else existingMessage.info.copy(time = existingMessage.info.time.copy(created = minOf(existingMessage.info.time.created, cancelledAt), updated = maxOf(existingMessage.info.time.updated ?: existingMessage.info.time.created, cancelledAt))) }
            ?: OpenCodeMessageInfo(
                id = resolvedMessageId,
                sessionId = sessionId,
                role = role,
                time = cancelledAt?.let { OpenCodeTime(it, it) } ?: System.currentTimeMillis().let { OpenCodeTime(it, it) },
                providerId = if (role == "assistant") "claude" else null,
                model = model,
            )
        val updatedInfo = if (tokens == null) info else info.copy(tokens = tokens)
        val updatedMessage = OpenCodeMessage(info = updatedInfo, parts = mergedParts)
        messagesById[resolvedMessageId] = updatedMessage
        val todos = content.firstNotNullOfOrNull { block -> if (block.getStringValue("name") == "TodoWrite") (block["input"] as? JsonObject)?.get("todos") as? JsonArray else null }?.mapNotNull { todoObj -> (todoObj as? JsonObject)?.let { todo -> OpenCodeTodo((todo.getStringValue("content") ?: todo.getStringValue("activeForm")) ?: return@mapNotNull null, todo.getStringValue("status") ?: "pending", todo.getStringValue("priority") ?: "medium") } }
        return ParsedResponse(streamedParts.map(OpenCodeEvent::MessagePartUpdated), listOf(updatedMessage), root.getStringValue("session_id"), message.getStringValue("model"), todos)
    }

    /**
     * Text and thinking get one fixed id per message, so a later block of the same kind replaces
     * an earlier one on merge; images include the index to stay distinct.
     */
    private fun createPart(index: Int, messageId: String, block: JsonObject): OpenCodePart? {
        return when (block.getStringValue("type") ?: return null) {
            "text" -> OpenCodePart(id = "$messageId-text", sessionId = sessionId, messageId = messageId, type = "text", text = block.getStringValue("text").orEmpty())
            "thinking" -> OpenCodePart(id = "$messageId-reasoning", sessionId = sessionId, messageId = messageId, type = "reasoning", text = block.getStringValue("thinking").orEmpty())
            "image" -> {
                val source = block["source"] as? JsonObject ?: return null
                // Only inline base64 images are kept, turned into a data URL; other image sources
                // yield no part.
                if (source.getStringValue("type") != "base64") return null
                val mime = source.getStringValue("media_type") ?: return null
                val data = source.getStringValue("data") ?: return null
                OpenCodePart(id = "$messageId-image-$index", sessionId = sessionId, messageId = messageId, type = "file", mime = mime, url = "data:$mime;base64,$data")
            }
            "tool_use" -> {
                // A tool_use without an id gets a random one, which no later result can match.
                val callId = block.getStringValue("id") ?: "$messageId-${UUID.randomUUID()}"
                OpenCodePart(id = callId, sessionId = sessionId, messageId = messageId, type = "tool", callId = callId, tool = block.getStringValue("name") ?: "tool", state = mapOf("status" to JsonPrimitive("running"), "input" to (block["input"] ?: JsonObject(emptyMap()))))
            }
            "tool_result" -> {
                // A result uses the tool_use_id as its part id, so it merges into the matching
                // tool_use part; its tool name is the placeholder tool.
                val callId = block.getStringValue("tool_use_id") ?: block.getStringValue("id") ?: "$messageId-${UUID.randomUUID()}"
                val error = block["is_error"]?.jsonPrimitive?.contentOrNull == "true"
                OpenCodePart(id = callId, sessionId = sessionId, messageId = messageId, type = "tool", callId = callId, tool = "tool", state = mapOf("status" to JsonPrimitive(if (error) "error" else "completed"), "output" to JsonPrimitive(extractContentText(block))))
            }
            else -> null
        }
    }

    private fun generateId(): String = "claude-${UUID.randomUUID()}"

    /**
     * Settles the subagent that toolUseId spawned: each of its pending nested tool calls gets the
     * status, with deeper subagents settled first. It emits no events.
     */
    private fun completeToolUse(toolUseId: String, status: String, error: String?) {
        val state = sessionStates[toolUseId] ?: return
        val partIds = state.pendingToolUseIds.toList()
        // Pending ids are cleared before the loop, so a call reached twice through recursion is
        // not processed again.
        state.pendingToolUseIds -= partIds
        partIds.forEach { partId ->
            completeToolUse(partId, status, error)
            val part = state.parts[partId] ?: return@forEach
            if (part.type != "tool") return@forEach
            val updates = buildMap {
                put("status", JsonPrimitive(status))
                error?.let { put("error", JsonPrimitive(it)) }
            }
            state.parts[partId] = attachSubagentParts(part.copy(state = (part.state ?: emptyMap()) + updates))
        }
    }

    /**
     * Adds the serialized parts of the subagent spawned by this tool call; parts without such a
     * subagent are returned unchanged.
     */
    private fun attachSubagentParts(part: OpenCodePart): OpenCodePart {
        if (part.type != "tool") return part
        val partId = part.id ?: return part
        val parts = collectSubagentParts(partId) ?: return part
        return part.copy(state = (part.state ?: emptyMap()) + ("subagent_parts" to parts))
    }

    /**
     * Climbs from a subagent to its top-level tool part. Example: Task t1 runs a subagent that
     * calls t2. An update under t2 rewrites t2's part in t1's state, then rewrites t1's part in
     * its message.
     */
    private fun attachSubagentEvents(toolUseId: String): ParsedResponse {
        val parts = collectSubagentParts(toolUseId) ?: return ParsedResponse()
        val parentAgentId = toolUseParentIds[toolUseId]
        if (parentAgentId != null) {
            val parentState = sessionStates[parentAgentId] ?: return ParsedResponse()
            val parentPart = parentState.parts[toolUseId] ?: return ParsedResponse()
            parentState.parts[toolUseId] = parentPart.copy(state = (parentPart.state ?: emptyMap()) + ("subagent_parts" to parts))
            // Recursion goes one level up per call and ends at a tool use with no parent agent.
            return attachSubagentEvents(parentAgentId)
        }
        val pendingToolUseId = pendingToolUses[toolUseId]?.messageId ?: toolUseMessageIds[toolUseId] ?: return ParsedResponse()
        val message = messagesById[pendingToolUseId] ?: return ParsedResponse()
        var updatedPart: OpenCodePart? = null
        val updatedMessage = message.copy(parts = message.parts.map { part -> if (part.id == toolUseId && part.type == "tool") { val newPart = part.copy(state = (part.state ?: emptyMap()) + ("subagent_parts" to parts)); updatedPart = newPart; newPart } else part })
        // Nothing is stored or emitted if the message holds no tool part with this id.
        val part = updatedPart ?: return ParsedResponse()
        messagesById[pendingToolUseId] = updatedMessage
        return ParsedResponse(events = listOf(OpenCodeEvent.MessagePartUpdated(part)), messages = listOf(updatedMessage))
    }

    /**
     * Returns null when the subagent has no parts, so callers leave the state without a
     * subagent_parts key.
     */
    private fun collectSubagentParts(toolUseId: String): JsonArray? {
        val parts = sessionStates[toolUseId]?.parts?.values?.toList()
        return if (parts.isNullOrEmpty()) null else JsonArray(parts.map { json.encodeToJsonElement(OpenCodePart.serializer(), it) })
    }

    private companion object {
        /**
         * Captures the id after agentId: at the start of any line of the result text.
         */
        val AGENT_ID_PATTERN = Regex("""(?m)^agentId:\s*([A-Za-z0-9_-]+)""")
        /**
         * Non-greedy and matching across newlines, so each tagged block in a text is captured on
         * its own.
         */
        val TASK_NOTIFICATION_PATTERN = Regex("""<task-notification>(.*?)</task-notification>""", RegexOption.DOT_MATCHES_ALL)
        private fun OpenCodePart?.mergeToolPart(incoming: OpenCodePart): OpenCodePart {
            if (this == null) return incoming
            // Non-tool parts are replaced outright by the incoming part.
            if (type != "tool" || incoming.type != "tool") return incoming
            // Example: an existing state of running plus input merged with completed plus output
            // gives completed, input and output; incoming keys win.
            return copy(
                tool = if (incoming.tool == "tool" && tool != null) tool else incoming.tool,
                callId = incoming.callId ?: callId,
                state = (state ?: emptyMap()) + (incoming.state ?: emptyMap()),
            )
        }

        /**
         * Copies agent id, resolved model and agent type from the record's tool-use result into
         * the part state, skipping blank values.
         */
        private fun withSubagentMetadata(part: OpenCodePart, root: JsonObject): OpenCodePart {
            val result = (root["toolUseResult"] as? JsonObject) ?: (root["tool_use_result"] as? JsonObject) ?: return part
            val metadata = buildMap {
                result.getStringValue("agentId")?.takeIf { it.isNotBlank() }?.let { put("subagent_agent_id", JsonPrimitive(it)) }
                result.getStringValue("resolvedModel")?.takeIf { it.isNotBlank() }?.let { put("subagent_model", JsonPrimitive(it)) }
                result.getStringValue("agentType")?.takeIf { it.isNotBlank() }?.let { put("subagent_type", JsonPrimitive(it)) }
            }
            return if (metadata.isEmpty()) part else part.copy(state = (part.state ?: emptyMap()) + metadata)
        }
    }
}
