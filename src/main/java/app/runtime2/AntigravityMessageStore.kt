/*
 * Keeps each session's message history in memory, loaded once from a JSON file that maps session
 * ids to message lists. Every message passes through truncateToolOutputs when it is loaded, added
 * or updated. Any change sets a dirty flag that save checks. addMessage and updatePart change only
 * memory, so callers must call save to write the file. If loading fails the store starts empty,
 * and the first save moves the unreadable file aside rather than overwriting it.
 */
package app.runtime2

import android.util.Log
import app.ui2.truncateToolOutputs
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodePart
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import kotlinx.serialization.json.encodeToStream
import java.io.File

@OptIn(ExperimentalSerializationApi::class)
class AntigravityMessageStore(
    private val file: File,
    private val json: Json,
) {
    /**
     * The linked map keeps sessions in insertion order, so save writes them in the order they were
     * first loaded or added.
     */
    private val sessions = linkedMapOf<String, MutableList<OpenCodeMessage>>()
    private var dirty = false
    /**
     * This is false only after a failed decode, and save sets it back to true once the old file
     * has been moved aside.
     */
    private var readable = true

    init {
        var loaded = true
        if (file.exists()) {
            runCatching {
                val decoded = file.inputStream().buffered().use { stream ->
                    json.decodeFromStream(
                        MapSerializer(String.serializer(), ListSerializer(OpenCodeMessage.serializer())),
                        stream,
                    )
                }
                decoded.forEach { (sessionId, messages) ->
                    sessions[sessionId] = messages.map { message ->
                        truncateToolOutputs(message).also { trimmed -> if (trimmed !== message) dirty = true }
                    }.toMutableList()
                }
            }.onFailure {
                loaded = false
                Log.w("AntigravityMessageStore", "Could not read the Antigravity history", it)
            }
        }
        readable = loaded
        // Rewrite the history if loading changed any message.
        if (dirty && loaded) save()
    }

    @Synchronized fun addMessage(sessionId: String, message: OpenCodeMessage) {
        sessions.getOrPut(sessionId) { mutableListOf() }.add(truncateToolOutputs(message))
        dirty = true
    }

    @Synchronized fun save() {
        // With no changes nothing is written, so an unreadable file stays in place until a message
        // is added or updated.
        if (!dirty) return
        runCatching {
            file.parentFile?.mkdirs()
            if (!readable) {
                // Move the unreadable history aside instead of overwriting it.
                val readableFile = file.takeIf { it.exists() }
                if (readableFile != null) {
                    val preserved = File(readableFile.parentFile, "${readableFile.name}.unreadable")
                    // Any earlier preserved copy is deleted first, so only the most recent
                    // unreadable file is kept.
                    if (preserved.exists()) preserved.delete()
                    check(readableFile.renameTo(preserved)) { "Cannot preserve unreadable ${readableFile.name}" }
                }
                readable = true
            }
            // The history is encoded into a temporary file and then renamed over the real file, so
            // a failed encode leaves the previous file intact.
            val temporary = File(file.parentFile, ".${file.name}.tmp")
            temporary.outputStream().buffered().use { stream ->
                json.encodeToStream(
                    MapSerializer(String.serializer(), ListSerializer(OpenCodeMessage.serializer())),
                    sessions.mapValues { it.value.toList() },
                    stream,
                )
            }
            if (!temporary.renameTo(file)) {
                temporary.delete()
                error("Could not replace ${file.name}")
            }
            // The flag is cleared only after the rename succeeds, so any failure leaves it set and
            // the next save tries again.
            dirty = false
        }.onFailure { Log.w("AntigravityMessageStore", "Could not write the Antigravity history", it) }
    }

    @Synchronized fun updatePart(part: OpenCodePart, sessionId: String): Boolean {
        val messages = sessions[sessionId] ?: return false
        // The search starts from the newest message, so if several messages hold this part id,
        // only the last one is replaced; an unknown session or part returns false and changes
        // nothing.
        val index = messages.indexOfLast { message -> message.parts.any { it.id == part.id } }
        if (index < 0) return false
        messages[index] = truncateToolOutputs(messages[index].copy(parts = messages[index].parts.map {
            if (it.id == part.id) part else it
        }))
        dirty = true
        return true
    }

    /** Each session's history, oldest first; read it holding this store's monitor. */
    val messages: Map<String, List<OpenCodeMessage>> get() = sessions

    /** A copy of [sessionId]'s history, oldest first. */
    @Synchronized fun messages(sessionId: String): List<OpenCodeMessage> = sessions[sessionId]?.toList().orEmpty()

    /** Drops [sessionId]'s history; true when it had one. */
    @Synchronized fun removeSession(sessionId: String): Boolean =
        (sessions.remove(sessionId) != null).also { if (it) dirty = true }
}
