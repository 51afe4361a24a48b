/*
 * Writes a string to an existing named pipe. It refuses anything that is not a FIFO.
 */
package app.runtime2

import android.system.Os
import android.system.OsConstants
import java.io.File
import java.io.IOException

private class PipeWriter private constructor() : (File, String) -> Unit {
    override fun invoke(pipe: File, value: String) {
        // With O_NONBLOCK, opening a FIFO for writing fails at once when no reader holds it,
        // instead of blocking; O_NOFOLLOW rejects a symlink.
        val fd = Os.open(pipe.path, OsConstants.O_WRONLY or OsConstants.O_NONBLOCK or OsConstants.O_NOFOLLOW, 0)
        try {
            // The descriptor is checked after opening, so the finally block closes it even when
            // this throws.
            if (!OsConstants.S_ISFIFO(Os.fstat(fd).st_mode)) throw IOException("${pipe.name} is not a pipe")
            val bytes = value.toByteArray()
            Os.write(fd, bytes, 0, bytes.size)
        } finally {
            Os.close(fd)
        }
    }

    companion object {
        val INSTANCE: PipeWriter = PipeWriter()
    }
}
