/*
 * Reads a whole bundled text asset on a suspend call, taking the Japanese path for "ja" when one
 * is set.
 */
package app.settings

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/** Reads a bundled text asset, using the Japanese variant for "ja" when one exists. */
class AssetTextLoader(
    private val context: Context,
    private val paths: DocumentEntry,
    private val language: String?,
) : suspend (CoroutineScope) -> String {
    /**
     * A null language reads the default path; use closes the stream.
     */
    override suspend fun invoke(scope: CoroutineScope): String =
        context.assets.open(
            if (language == "ja") paths.japanesePath ?: paths.defaultPath else paths.defaultPath,
        ).bufferedReader().use { it.readText() }
}
