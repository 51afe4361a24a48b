/*
 * The file changes one message of the session made, as the chat's patch card shows them.
 */
package app.chat

import com.dalvaro.andcode.core.api.OpenCodeFileChange

data class PatchDiff(
    val messageId: String?,
    val files: List<OpenCodeFileChange>,
)
