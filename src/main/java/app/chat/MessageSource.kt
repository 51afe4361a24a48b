/*
 * Sends one untyped value through a small behaviour fixed at construction, so that a single class
 * can act as list keys, display labels, Json setup or empty callbacks. invoke casts its argument
 * to the type its case expects, so a value of the wrong type throws ClassCastException. Cases
 * return a String key or label, a Set of agents, or Unit.
 */
package app.chat

import app.agent.Agent
import app.inbox.AgentEntry
import app.inbox.ProjectActionRequest
import app.inbox.RequestEntry
import app.models.ModelChoice
import app.preview.ChatPreviewState
import app.preview.PreviewEntry
import com.dalvaro.andcode.core.api.ConfiguredProvider
import com.dalvaro.andcode.core.api.McpServer
import com.dalvaro.andcode.core.api.OpenCodeCommand
import com.dalvaro.andcode.core.api.OpenCodeSkill
import com.dalvaro.andcode.core.api.ProviderAuthMethod
import kotlinx.serialization.json.JsonBuilder

/** Key, label, Json setup and no-op callbacks, picked by [caseIndex]. */
class MessageSource(val caseIndex: Int) : (Any?) -> Any? {
    /**
     * Any index not matched, including negative ones, falls to the else branch and reads a skill
     * name.
     */
    override fun invoke(value: Any?): Any? = when (caseIndex) {
        0 -> Unit
        1 -> Unit
        2 -> Unit
        3 -> Unit
        4 -> Unit
        // Only unknown-key tolerance is set here, while case 22 also turns on lenient parsing.
        5 -> {
            (value as JsonBuilder).ignoreUnknownKeys = true
            Unit
        }
        6 -> (value as ChatRow).key
        // The a-, r- and f- prefixes keep agent, request and action keys apart even when their ids
        // are equal: id x gives a-x, r-x or f-x.
        7 -> "a-${(value as AgentEntry).agent.id}"
        8 -> "r-${(value as RequestEntry).request.id}"
        9 -> "f-${(value as ProjectActionRequest).id}"
        10 -> (value as ProviderAuthMethod).label
        11 -> Unit
        12 -> Unit
        13 -> {
            // Unknown ids are dropped.
            @Suppress("UNCHECKED_CAST")
            (value as List<String>).mapNotNull { Agent.fromId(it) }.toSet()
        }
        14 -> Unit
        15 -> Unit
        16 -> Unit
        17 -> Unit
        18 -> (value as ChatPreviewState).id
        19 -> (value as PreviewEntry).id
        20 -> {
            val model = (value as ModelChoice).model
            // Provider p and model m give the key p/m.
            model.providerId + "/" + model.info.id
        }
        21 -> Unit
        22 -> {
            val builder = value as JsonBuilder
            builder.ignoreUnknownKeys = true
            builder.isLenient = true
            Unit
        }
        23 -> (value as McpServer).name
        24 -> {
            // Example: it's becomes 'it'"'"'s', an empty part becomes '', and abc is returned
            // unchanged.
            val part = value as String
            // Single-quote for a shell when the part is empty or holds whitespace, quotes or backslashes.
            if (part.isEmpty() || part.any { c -> c.isWhitespace() || c in "\"'\\" }) {
                "'" + part.replace("'", "'\"'\"'") + "'"
            } else {
                part
            }
        }
        25 -> {
            // Both key and value must be Strings or the cast throws, and each pair becomes a line
            // such as k: v.
            val entry = value as Map.Entry<*, *>
            (entry.key as String) + ": " + (entry.value as String)
        }
        26 -> (value as ProviderAuthMethod).label
        27 -> (value as ConfiguredProvider).id
        28 -> (value as OpenCodeCommand).name
        else -> (value as OpenCodeSkill).name
    }
}
