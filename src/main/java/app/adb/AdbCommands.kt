/*
 * Builds shell command lines that make sure adb is connected to a device before running a given
 * command.
 */
package app.adb

import java.time.format.DateTimeFormatter

object AdbCommands {
    val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    fun wrapAdbCommand(
        target: String,
        command: String,
    ): String =
        buildString {
            append("adb connect '")
            append(target)
            // Output of connection steps is discarded, so only the appended command's output
            // remains visible.
            append("' >/dev/null 2>&1; ")
            append("adb -s '")
            append(target)
            append("' get-state >/dev/null 2>&1 || adb connect '")
            append(target)
            append("' >/dev/null 2>&1; ")
            append(command)
        }
}
