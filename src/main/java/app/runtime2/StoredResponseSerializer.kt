/*
 * Serializable reply to a stored request: a decision, plus an optional remember flag, message,
 * edited input and answers.
 */
package app.runtime2

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
internal data class StoredResponse(
    val v: Int = 1,
    val decision: String,
    val remember: Boolean = false,
    val message: String? = null,
    val updatedInput: JsonElement? = null,
    val answers: JsonElement? = null,
) {
    /** A decision with the edited input and the answers (its payload), as the question answer gives it. */
    constructor(decision: String, updatedInput: JsonElement?, payload: JsonElement?) : this(decision = decision, updatedInput = updatedInput, answers = payload)
}
