/*
 * Runs a blocking call, such as an OkHttp execute(), on the IO dispatcher and hands back its result.
 */
package app.util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun <T> runIo(block: () -> T): T = withContext(Dispatchers.IO) { block() }
