/*
 * Quotes a word for a POSIX shell: single quotes around it, each ' written as '\''.
 */
package app.runtime2

object ShellQuoting {
    fun quote(value: String): String = "'" + value.replace("'", "'\\''") + "'"
}
