/*
 * Whether file bytes can be opened in the text editor: they must be UTF-8 without NUL bytes.
 */
package editing

import app.project.ErrorCode
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction

/** Null when [bytes] are editable text; [ErrorCode.BINARY] for a NUL byte or invalid UTF-8. */
fun editableTextError(bytes: ByteArray): ErrorCode? {
    if (bytes.any { it == 0.toByte() }) return ErrorCode.BINARY
    return try {
        Charsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
            .decode(ByteBuffer.wrap(bytes))
        null
    } catch (e: CharacterCodingException) {
        ErrorCode.BINARY
    }
}
