/*
 * One Function1 whose behavior refKind picks, applying the stored funcRef to the argument: path
 * and text matching, command building, semantics descriptions, queued-prompt rewriting, publishing
 * and concatenation. The argument must have the type the chosen kind casts to, or a
 * ClassCastException is thrown.
 */
package app.session

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.stateDescription
import app.chat.QueuedDraft as QueuedPrompt
import app.runtime2.CommandBuilder
import app.terminal.TerminalBuffer as Publisher
import com.dalvaro.andcode.core.api.OpenCodePart
import java.io.File

internal class ChatFilterFunction(private val funcRef: String, private val refKind: Int) : Function1<Any?, Any?> {
    override fun invoke(obj: Any?): Any? = when (refKind) {
        // Needs a slash before funcRef, so a/b matches funcRef b but ab does not.
        0 -> (obj as String).endsWith("/$funcRef")
        1 -> {
            var name = funcRef
            // For a project match, /x/proj/ trims to /x/proj and yields proj; a blank segment, as
            // from /, keeps funcRef.
            if ((obj as MatchResult).groupValues[1] == "project") {
                // Last non-blank segment of the project path
                val trimmed = funcRef.trimEnd('/')
                val lastSegment = trimmed.substringAfterLast('/', trimmed)
                if (lastSegment.isNotBlank()) {
                    name = lastSegment
                }
            }
            CommandBuilder.build(name)
        }
        2 -> {
            (obj as SemanticsPropertyReceiver).contentDescription = funcRef
            Unit
        }
        3 -> {
            (obj as SemanticsPropertyReceiver).stateDescription = funcRef
            Unit
        }
        4, 7, 8, 9, 10, 11 -> {
            (obj as SemanticsPropertyReceiver).contentDescription = funcRef
            Unit
        }
        // Only prompts without a session id get funcRef.
        5 -> (obj as List<QueuedPrompt>).map { prompt -> if (prompt.sessionId == null) prompt.copy(sessionId = funcRef) else prompt }
        6 -> (obj as List<QueuedPrompt>).filter { prompt -> prompt.id != funcRef }
        12 -> {
            (obj as Publisher).publish(funcRef)
            Unit
        }
        13 -> (obj as OpenCodePart).sessionId == funcRef
        // Case-sensitive: the trimmed line must be non-empty and occur inside funcRef.
        14 -> (obj as String).trim().let { line -> line.isNotEmpty() && funcRef.contains(line, ignoreCase = false) }
        15 -> (obj as String) == funcRef
        16 -> (obj as File).name.contains(funcRef, ignoreCase = true)
        17 -> funcRef + (obj as String)
        else -> {
            (obj as SemanticsPropertyReceiver).contentDescription = funcRef
            Unit
        }
    }
}
