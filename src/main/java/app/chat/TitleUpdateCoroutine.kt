/*
 * Records the current key in titleText and fills titleInput with the text titleModel returns for
 * that key, placing the cursor at the end. A null key leaves the input alone. Text the user has
 * typed is kept unless the key changes from one non-null value to another. On such a switch an
 * empty title clears the input.
 */
package app.chat

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

class TitleUpdateCoroutine(
    val key: String?,
    val titleModel: (String) -> String?,
    val titleText: MutableState<String?>,
    val titleInput: MutableState<TextFieldValue>,
) {
    suspend fun run() {
        // Switching between two known keys always replaces the input; otherwise it is only filled while empty.
        val settled = titleText.value != null && key != null && titleText.value != key
        titleText.value = key
        if (key == null) return
        if (!settled && titleInput.value.text.isNotEmpty()) return
        val request = titleModel(key)?.takeIf { it.isNotEmpty() }.orEmpty()
        if (!settled && request.isEmpty()) return
        // The selection collapses at the end, so a 5-character title puts the cursor at 5.
        val t = request.length
        titleInput.value = TextFieldValue(request, TextRange(t, t))
    }
}
