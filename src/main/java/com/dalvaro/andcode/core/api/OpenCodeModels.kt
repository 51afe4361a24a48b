/*
 * The data model of the OpenCode HTTP API as the app uses it: sessions, messages and parts,
 * permission and question requests, prompts, the provider catalog and auth, MCP servers, commands,
 * skills, files, projects, version control, search results and todos. Property names follow the
 * app's spelling; @SerialName keeps the server's wire names where they differ.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull

/**
 * Only `created` is required in Kotlin terms and defaults to 0 when absent. The other times stay
 * null until set. OpenCodeApiClient treats a non-null `archived` as an archived session.
 */
@Serializable
data class OpenCodeTime(
    val created: Long = 0,
    val updated: Long? = null,
    val completed: Long? = null,
    val archived: Long? = null,
)

@Serializable
data class OpenCodeSessionTokens(
    val input: Long = 0,
    val output: Long = 0,
    val reasoning: Long = 0,
    val cache: OpenCodeCacheTokens = OpenCodeCacheTokens(),
    val total: Long? = null,
)

/**
 * `time` defaults to an empty OpenCodeTime, so a session sent without one counts as not archived
 * in the sessions filter. `title` defaults to "".
 */
@Serializable
data class OpenCodeSession(
    val id: String,
    val slug: String? = null,
    @SerialName("projectID") val projectId: String? = null,
    @SerialName("parentID") val parentId: String? = null,
    val directory: String? = null,
    val title: String = "",
    val version: String? = null,
    val time: OpenCodeTime = OpenCodeTime(),
    val tokens: OpenCodeSessionTokens? = null,
)

@Serializable
data class OpenCodeModelReference(
    @SerialName("providerID") val providerId: String,
    @SerialName("modelID") val modelId: String,
)

/**
 * `data` is kept as raw JSON elements, so any error shape decodes.
 */
@Serializable
data class OpenCodeMessageError(
    val name: String? = null,
    val data: Map<String, JsonElement>? = null,
) {
    /** The error's message, when its data carries one as text. */
    val message: String?
        get() = (data?.get("message") as? JsonPrimitive)?.takeIf { it.isString }?.content

    /**
     * Uses the name and the text message. A message that is a number or an object is seen as null
     * here.
     */
    fun isAbort(): Boolean = isAbortError(name, message)
}

@Serializable
data class OpenCodeMessageInfo(
    val id: String,
    @SerialName("sessionID") val sessionId: String,
    val role: String,
    val time: OpenCodeTime = OpenCodeTime(),
    @SerialName("parentID") val parentId: String? = null,
    @SerialName("providerID") val providerId: String? = null,
    @SerialName("modelID") val modelId: String? = null,
    val agent: String? = null,
    val model: OpenCodeModelReference? = null,
    val mode: String? = null,
    val cost: Double? = null,
    val tokens: OpenCodeSessionTokens? = null,
    val error: OpenCodeMessageError? = null,
) {
    /** The model that answered: the user message's model, else the assistant's provider and model ids. */
    val effectiveModel: OpenCodeModelReference?
        get() = model ?: if (providerId != null && modelId != null) OpenCodeModelReference(providerId, modelId) else null
}

/**
 * The session and message ids default to "" when the server omits them. `state` stays as raw JSON
 * for the tool-specific fields.
 */
@Serializable
data class OpenCodePart(
    val id: String,
    @SerialName("sessionID") val sessionId: String = "",
    @SerialName("messageID") val messageId: String = "",
    val type: String,
    val text: String? = null,
    val filename: String? = null,
    val mime: String? = null,
    val url: String? = null,
    val tool: String? = null,
    @SerialName("callID") val callId: String? = null,
    val state: Map<String, JsonElement>? = null,
)

@Serializable
data class OpenCodeMessage(
    val info: OpenCodeMessageInfo,
    val parts: List<OpenCodePart> = emptyList(),
)

@Serializable
data class PermissionRequest(
    val id: String,
    @SerialName("sessionID") val sessionId: String,
    @SerialName("permission") val action: String,
    @SerialName("patterns") val resources: List<String> = emptyList(),
    val metadata: Map<String, JsonElement> = emptyMap(),
    /** Whether the agent takes an "always" reply (the permission card shows Always allow); the servers all do. */
    @kotlinx.serialization.Transient val canAlwaysAllow: Boolean = true,
)

@Serializable
data class QuestionOption(
    val label: String,
    val description: String? = null,
)

@Serializable
data class QuestionPrompt(
    val question: String,
    val header: String? = null,
    val options: List<QuestionOption> = emptyList(),
    val multiple: Boolean = false,
    val custom: Boolean = true,
)

/**
 * `questions` defaults to an empty list when the server omits it.
 */
@Serializable
data class QuestionRequest(
    val id: String,
    @SerialName("sessionID") val sessionId: String,
    val questions: List<QuestionPrompt> = emptyList(),
    /** The workspace the question was asked in, where the server names it. */
    val directory: String? = null,
)

@Serializable
data class PromptAttachment(
    val filename: String,
    val mime: String,
    val url: String,
    /** The file's path in the workspace when it was picked there rather than uploaded. */
    val workspacePath: String? = null,
)

data class PromptRequest(
    val text: String,
    val providerId: String? = null,
    val modelId: String? = null,
    val agent: String? = null,
    val system: String? = null,
    val attachments: List<PromptAttachment> = emptyList(),
    val noReply: Boolean = false,
    val variant: String? = null,
    /** The service tier a Codex turn runs in ("fast", "default"); null leaves it to the model's default. */
    val serviceTier: String? = null,
)

@Serializable
data class OpenCodeModelLimit(
    val context: Long = 0,
    val output: Long = 0,
)

/**
 * `name` defaults to `id` when the server gives no display name, and `capabilities` is kept as raw
 * JSON for acceptsInput.
 */
@Serializable
data class OpenCodeModel(
    val id: String,
    @SerialName("providerID") val providerId: String = "",
    val name: String = id,
    val status: String? = null,
    val limit: OpenCodeModelLimit? = null,
    val options: Map<String, JsonElement> = emptyMap(),
    val capabilities: JsonElement? = null,
    val effortLevels: Map<String, JsonElement> = emptyMap(),
    val speedTierId: String? = null,
    val speedTierDescription: String? = null,
    val speedTierDefault: Boolean = false,
    val reasoningEfforts: Map<String, JsonElement> = emptyMap(),
    val defaultReasoningEffort: String? = null,
    val defaultServiceTier: String? = null,
) {
    /**
     * Whether the model reads input of [kind] ("image", "pdf", ...), from the capabilities' input
     * flags or list; a model that states nothing about it is taken to accept it.
     */
    fun acceptsInput(kind: String): Boolean {
        // Returns true when there are no capabilities or no "input" key. For example, a missing
        // `capabilities` accepts "image".
        val input = (capabilities as? JsonObject)?.get("input") ?: return true
        // An object answers by its flag, and a missing or non-boolean flag counts as true, so
        // {"image":false} refuses "image". A list must name the kind, so ["text"] refuses "image".
        // Any other shape accepts.
        return when (input) {
            is JsonObject -> (input[kind] as? JsonPrimitive)?.booleanOrNull ?: true
            is JsonArray -> input.any { (it as? JsonPrimitive)?.content == kind }
            else -> true
        }
    }
}

/**
 * `models` is a map as sent by the server, and `name` falls back to `id`.
 */
@Serializable
data class OpenCodeProvider(
    val id: String,
    val name: String = id,
    val models: Map<String, OpenCodeModel> = emptyMap(),
)

/**
 * Each list and map defaults to empty, so a partial catalog still decodes.
 */
@Serializable
data class ProviderCatalog(
    val all: List<OpenCodeProvider> = emptyList(),
    val default: Map<String, String> = emptyMap(),
    val connected: List<String> = emptyList(),
)

@Serializable
data class ConfiguredProvider(
    val id: String,
    val name: String = id,
    val defaultModel: String? = null,
    val connected: Boolean = false,
)

@Serializable
data class ProviderAuthOption(
    val label: String,
    val value: String,
    val hint: String? = null,
)

@Serializable
data class ProviderAuthWhen(
    val key: String,
    val op: String,
    val value: String,
)

/**
 * `type` defaults to "text" and `message` to the key. `when` needs backticks because it is a
 * Kotlin keyword.
 */
@Serializable
data class ProviderAuthPrompt(
    val type: String = "text",
    val key: String,
    val message: String = key,
    val placeholder: String? = null,
    val options: List<ProviderAuthOption> = emptyList(),
    val `when`: ProviderAuthWhen? = null,
)

@Serializable
data class ProviderAuthMethod(
    val type: String,
    val label: String,
    val prompts: List<ProviderAuthPrompt> = emptyList(),
)

/**
 * `instructions` defaults to "" when the server sends none.
 */
@Serializable
data class ProviderAuthAuthorization(
    val url: String,
    val method: String,
    val instructions: String = "",
)

/**
 * Only `name` is required, and `tools` defaults to empty, so servers of any transport decode into
 * one shape.
 */
@Serializable
data class McpServer(
    val name: String,
    val status: String? = null,
    val type: String? = null,
    val command: List<String>? = null,
    val url: String? = null,
    val detail: String? = null,
    val error: String? = null,
    val tools: List<String> = emptyList(),
)

@Serializable
data class McpAuthStatus(
    val status: String,
    val error: String? = null,
)

@Serializable
data class McpAuthStart(
    val authorizationUrl: String,
)

@Serializable
data class OpenCodeCommand(
    val name: String,
    val description: String? = null,
    val template: String = "",
    val source: String? = null,
)

@Serializable
data class OpenCodeSkill(
    val name: String,
    val description: String? = null,
)

@Serializable
data class OpenCodeFileNode(
    val name: String,
    val path: String,
    val absolute: String,
    val type: String,
    val ignored: Boolean = false,
)

@Serializable
data class OpenCodeFileContent(
    val type: String,
    val content: String,
    val encoding: String? = null,
    val mimeType: String? = null,
)

/**
 * Both the additions/deletions pair and the added/removed pair are declared, each defaulting to 0,
 * as are `file` and `path`, so whichever names a response uses are filled and the others stay at
 * their defaults.
 */
@Serializable
data class OpenCodeFileChange(
    val file: String? = null,
    val path: String? = null,
    val patch: String? = null,
    val additions: Int = 0,
    val deletions: Int = 0,
    val added: Int = 0,
    val removed: Int = 0,
    val status: String? = null,
    val repo: String? = null,
    val fileSize: Int? = null,
)

@Serializable
data class OpenCodeProject(
    val id: String,
    val worktree: String = "",
    val name: String? = null,
    val vcs: String? = null,
)

@Serializable
data class OpenCodePathInfo(
    val home: String = "",
    val state: String = "",
    val config: String = "",
    val worktree: String = "",
    val directory: String = "",
)

@Serializable
data class OpenCodeVcsInfo(
    val branch: String? = null,
    val defaultBranch: String? = null,
)

/**
 * `ok` is filled from the wire field "healthy" and defaults to false, so a body without it reads
 * as unhealthy.
 */
@Serializable
data class OpenCodeHealth(
    /** The V1 server reports it as "healthy". */
    @SerialName("healthy") val ok: Boolean = false,
    val version: String = "",
) {
    // The same value under the wire name, for callers that read `healthy`.
    val healthy: Boolean get() = ok
}

enum class OpenCodeProtocol { V1, V2 }

@Serializable
data class OpenCodeSearchText(val text: String)

@Serializable
data class OpenCodeSearchSubmatch(
    val match: OpenCodeSearchText,
    val start: Int,
    val end: Int,
)

/**
 * `line_number` and `absolute_offset` are snake_case on the wire and mapped to camelCase here.
 * Texts arrive wrapped in an object with a `text` field.
 */
@Serializable
data class OpenCodeSearchMatch(
    val path: OpenCodeSearchText,
    val lines: OpenCodeSearchText,
    @SerialName("line_number") val lineNumber: Int,
    @SerialName("absolute_offset") val absoluteOffset: Int,
    val submatches: List<OpenCodeSearchSubmatch> = emptyList(),
)

/**
 * `id` is optional, while content, status and priority must be present for decoding to succeed.
 */
@Serializable
data class OpenCodeTodo(
    val content: String,
    val status: String,
    val priority: String,
    val id: String? = null,
)

/** The retry state of a run that the server is retrying after a provider failure. */
@Serializable
data class RunRetry(
    val attempt: Int = 0,
    val message: String? = null,
    val next: Long? = null,
)

/** A GitHub pull request by owner, repository and number. */
data class PullRequestRef(
    val owner: String,
    val repo: String,
    val number: Int,
) {
    /** The store key, e.g. "acme/app#42". */
    val key: String get() = "$owner/$repo#$number"
}

/**
 * The four states a PullRequestStatus can report.
 */
enum class PullRequestState { OPEN, DRAFT, MERGED, CLOSED }

/**
 * `title` is optional.
 */
data class PullRequestStatus(
    val ref: PullRequestRef,
    val state: PullRequestState,
    val title: String? = null,
)
