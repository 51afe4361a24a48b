/*
 * Streams a terminal process's stdout as UTF-8 text chunks to a flow collector. It blocks for the
 * first read, then batches whatever is already buffered. It stops at end of stream or when reading
 * fails.
 */
package app.runtime2

import java.io.IOException
import java.io.InputStreamReader
import kotlinx.coroutines.flow.FlowCollector

internal class ProcessOutputReader(
    private val process: ProcessTerminalSession,
) {
    suspend fun readOutput(collector: FlowCollector<String>) {
        try {
            val reader = InputStreamReader(process.process.inputStream, Charsets.UTF_8)
            val charBuf = CharArray(4096)
            while (true) {
                // Blocks until at least one char is available; -1 means the process closed stdout.
                val read = reader.read(charBuf)
                if (read < 0) break
                // Emit as soon as data exists, batching whatever is already buffered.
                val builder = StringBuilder(read)
                builder.appendRange(charBuf, 0, read)
                // Extra reads happen only without blocking; the cap is checked before each read,
                // so a chunk can reach 65536 + 4095 chars.
                while (builder.length < 65536 && reader.ready()) {
                    // 读取消息
                    val next = reader.read(charBuf)
                    if (next < 0) break
                    builder.appendRange(charBuf, 0, next)
                }
                // 转换为消息字符串
                val line = builder.toString()
                // Chunks follow buffer timing, not line breaks, so one emission can hold partial
                // or several lines.
                collector.emit(line)
            }
        } catch (e: IOException) {
            // The stream was closed; stop reading.
        }
    }
}
