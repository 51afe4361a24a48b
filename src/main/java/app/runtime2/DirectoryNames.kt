/*
 * The directory and session-id rules of ClaudeCodeAuth in the forms its callers use: as an
 * extension on a path, and through the ClaudeCodeAuth object.
 */
package app.runtime2

fun String.normalizeDirectory(): String = normalizeDirectory(this)

fun ClaudeCodeAuth.normalizeDirectory(directory: String): String = directory.normalizeDirectory()

fun ClaudeCodeAuth.isSafeSessionId(sessionId: String): Boolean = isValidSessionId(sessionId)
