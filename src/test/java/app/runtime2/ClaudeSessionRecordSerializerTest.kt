/*
 * Checks the serializer that SerializerHolder gives for ClaudeSessionRecord by round trips through
 * a Json that ignores unknown keys: defaulted fields stay out of the text and come back, text from
 * the plugin-generated serializer reads back equal, and a record without its session fails.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodeSession
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** The hand-written serializer of the records in claude-sessions.json. */
class ClaudeSessionRecordSerializerTest {
    /**
     * The cast is unchecked, so a serializer of another type would fail only when a test encodes
     * or decodes with it.
     */
    @Suppress("UNCHECKED_CAST")
    private val serializer = SerializerHolder().serializer() as KSerializer<ClaudeSessionRecord>
    /**
     * Unknown keys are skipped, so extra fields in a record's text don't fail decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun defaultsAreLeftOutAndReadBack() {
        val record = ClaudeSessionRecord(OpenCodeSession(id = "s1", directory = "/workspace/app"), effort = "high")
        val text = json.encodeToString(serializer, record)
        assertFalse(text.contains("permissionMode"))
        // The model is left at its default, so no "model" key is written.
        assertFalse(text.contains("\"model\""))
        val back = json.decodeFromString(serializer, text)
        assertEquals(record, back)
        assertEquals(PermissionMode.DEFAULT, PermissionMode.fromValue(back.permissionMode))
        // With no model stored, the selection falls back to "sonnet" and pairs it with the
        // record's effort "high".
        assertEquals("sonnet" to "high", back.modelSelection)
    }

    @Test
    fun readsWhatThePluginSerializerWrites() {
        val record = ClaudeSessionRecord(
            OpenCodeSession(id = "s2"), permissionMode = PermissionMode.PLAN.wireName,
            model = "opus", archived = true, promptId = "p",
        )
        // Written by the generated serializer and read by the one under test, so both must agree
        // on field names and defaults.
        val text = json.encodeToString(ClaudeSessionRecord.serializer(), record)
        assertEquals(record, json.decodeFromString(serializer, text))
    }

    @Test(expected = MissingFieldException::class)
    fun aRecordWithoutSessionIsRejected() {
        json.decodeFromString(serializer, """{"model":"opus"}""")
    }
}
