/*
 * A single callback class whose integer kind selects the behaviour: ignoring inputs, building list
 * keys, formatting entries, reading inline text or mapping preview URLs.
 */
package app.chat

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import app.preview.PreviewTarget
import app.preview.isLocalPreviewUrl
import app.preview.previewUrlRegex
import app.runtime2.PermissionMode
import app.runtime2.UsageEntry
import com.dalvaro.andcode.core.api.PermissionRequest
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import androidx.compose.ui.semantics.SemanticsProperties

// Shared body for several small callbacks; kind selects which one runs.
class ToolLambda(private val kind: Int) : Function1<Any, Any> {
    /**
     * Every branch casts its input first, so a value of the wrong type throws ClassCastException
     * even where the result is only Unit.
     */
    override fun invoke(value: Any): Any = when (kind) {
        0 -> Unit
        1 -> { value as String
            Unit }
        2 -> { value as Int
            Unit }
        3 -> { value as Int }
        4 -> { value as PermissionMode
            Unit }
        5 -> { value as UsageEntry
            Unit }
        6 -> { (value as KeyedItem).key }
        // Prefixed keys keep permission and question items distinct in shared lists; for example,
        // id 7 gives permission-7.
        7 -> { "permission-" + (value as PermissionRequest).id }
        8 -> { "question-" + (value as PendingQuestionUi).request.id }
        9 -> { value as GitHubReference
            Unit }
        10 -> { value as SemanticsPropertyReceiver
            Unit }
        11 -> { (value as StreamingTextPart).id }
        12,13 -> { (value as SemanticsPropertyReceiver)[SemanticsProperties.Heading] = Unit
            Unit }
        14 -> { value as String
            Unit }
        15 -> { (value as StreamingTextPart).id }
        16,17 -> { value as String
            Unit }
        18 -> { value as Boolean
            Unit }
        19 -> { value as String
            false }
        // Formats a map entry as "key: value", falling back to the raw element when the conversion
        // yields null.
        20,21 -> {
            val (key, element) = value as Map.Entry<String, JsonElement>
            "$key: ${(element as? JsonPrimitive)?.contentOrNull ?: element}"
        }
        22,23,24 -> { (value as InlineText).text }
        25 -> { val entry = value as FavoriteEntry
            "fav-" + entry.provider.id + "-" + entry.model.id }
        26 -> { val entry = value as FavoriteEntry
            "recent-" + entry.provider.id + "-" + entry.model.id }
        // Collects local preview URLs found in the message text, removes duplicates and keeps them
        // in first-appearance order.
        27 -> {
            val message = value as ChatMessage
            previewUrlRegex.findAll(message.text)
                .map { it.value }
                .filter { isLocalPreviewUrl(it) }
                .distinct()
                .toList()
        }
        // Kind 28 wraps a URL as a target; any other kind, including negative ones, reads a
        // target's url back.
        28 -> { PreviewTarget(value as String, false) }
        else -> (value as PreviewTarget).url
    }
}
