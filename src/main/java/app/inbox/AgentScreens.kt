/*
 * Helpers that several screens and the local runtime share under this name: one column of a
 * content Uri's row, a session id made safe for a folder name, the system prompt written where
 * the runtime's OpenCode reads its global rules, and a Boolean state set from Java callbacks.
 */
package app.inbox

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import java.io.File

object AgentScreens {
    /** The first row's value of column for uri, or null when the provider has no such row or value. */
    @JvmStatic
    fun queryString(context: Context, uri: Uri, column: String): String? =
        context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(column)
            if (index >= 0 && cursor.moveToFirst() && !cursor.isNull(index)) cursor.getString(index) else null
        }

    /** Keeps letters, digits, '.', '_' and '-'; every other character becomes '_'. */
    @JvmStatic
    fun sanitizeSessionId(sessionId: String): String = sessionId.sanitizeSessionId()

    /** Writes prompt to root/.config/opencode/AGENTS.md in rootfs; a blank or null prompt removes the file. */
    @JvmStatic
    fun writeSystemPrompt(rootfs: File, prompt: String?) {
        val file = File(rootfs, "root/.config/opencode/AGENTS.md")
        if (prompt.isNullOrBlank()) {
            file.delete()
        } else {
            file.parentFile?.mkdirs()
            file.writeText(prompt)
        }
    }

    @JvmStatic
    fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
    }
}

fun String.sanitizeSessionId(): String = replace(Regex("[^A-Za-z0-9._-]"), "_")
