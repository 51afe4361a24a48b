/*
 * Json configuration picked by kind. Kind 5 is the chat's reader of event metadata (ChatMessageRenderer's json):
 * unknown keys are skipped, as in the app's other readers.
 */
package app.chat

import kotlinx.serialization.json.JsonBuilder

class MappingFunction(private val kind: Int) : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        when (kind) {
            5 -> builder.ignoreUnknownKeys = true
        }
    }
}
