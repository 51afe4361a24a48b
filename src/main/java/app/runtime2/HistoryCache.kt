/*
 * The Codex sessions' messages as CodexHistoryLoader backfills them: per session, by message id in
 * the order they were put. save writes them all to [file] (JSON), which the next cache built on it
 * reads back; an unreadable file is an empty cache.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodeMessage
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import java.io.File

internal class HistoryCache(private val file: File, private val json: Json = Json { ignoreUnknownKeys = true }) {
    private val sessions = LinkedHashMap<String, LinkedHashMap<String, OpenCodeMessage>>()

    init {
        runCatching { json.decodeFromString(serializer, file.readText()) }.getOrNull()?.forEach { (sessionId, messages) ->
            sessions[sessionId] = messages.associateByTo(LinkedHashMap()) { it.info.id }
        }
    }

    @Synchronized
    fun get(sessionId: String): List<OpenCodeMessage> = sessions[sessionId]?.values?.toList().orEmpty()

    @Synchronized
    fun put(sessionId: String, message: OpenCodeMessage) {
        sessions.getOrPut(sessionId, ::LinkedHashMap)[message.info.id] = message
    }

    @Synchronized
    fun save() {
        file.parentFile?.mkdirs()
        writeAtomically(file.parentFile ?: File("."), file.name, json.encodeToString(serializer, sessions.mapValues { it.value.values.toList() }))
    }

    private companion object {
        val serializer = MapSerializer(String.serializer(), ListSerializer(OpenCodeMessage.serializer()))
    }
}
