/*
 * Helpers shared under this name by the editor, the settings rows and Java callbacks: the reason
 * bytes cannot be saved as text, and a Boolean state set from Java.
 */
package app.inbox

import androidx.compose.runtime.MutableState
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction

object DocumentScreen {
    /** Null when bytes are UTF-8 text; otherwise why they are not (a NUL byte or an invalid sequence). */
    @JvmStatic
    fun findBinaryError(bytes: ByteArray): String? {
        if (bytes.any { it == 0.toByte() }) return "The content contains NUL bytes"
        return try {
            Charsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes))
            null
        } catch (e: CharacterCodingException) {
            "The content is not valid UTF-8"
        }
    }

    @JvmStatic
    fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
    }
}
