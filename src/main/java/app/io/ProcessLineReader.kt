/*
 * The next stdout line of a process that a SessionManager started, for ModelListFetcher's line
 * loop (a TaskRunner): null once the output has ended or can no longer be read (the process was
 * stopped).
 */
package app.io

import app.runtime2.SessionManager
import java.io.BufferedReader
import java.io.IOException

class ProcessLineReader(
    /** The host whose process the lines come from. */
    val host: SessionManager,
    private val reader: BufferedReader,
) : () -> String? {
    override fun invoke(): String? = try {
        reader.readLine()
    } catch (_: IOException) {
        null
    }
}
