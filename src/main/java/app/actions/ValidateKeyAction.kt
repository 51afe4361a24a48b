/*
 * Strips every whitespace character from the pasted key and rejects it unless it starts with
 * bwr_live_, then hands it to BangunWebProvider.validateKey.
 */
package app.actions

import java.io.IOException

internal class ValidateKeyAction(private val key: String, private val validator: BangunWebProvider) {
    suspend operator fun invoke() {
        // Buang spasi dan baris baru yang ikut tertempel pada kunci
        val cleanKey = key.filterNot { it.isWhitespace() }
        if (!cleanKey.startsWith("bwr_live_")) throw IOException("Kunci BangunWeb diawali bwr_live_")
        validator.validateKey(cleanKey)
    }
}
