/*
 * The properties of a Markdown file's front matter (the "key: value" lines between the leading
 * "---" lines), as the command and skill listings read their descriptions; a file without front
 * matter has none.
 */
package app.markdown

import java.io.File

fun readProperties(file: File): Map<String, Any?> {
    val lines = runCatching { file.readLines() }.getOrDefault(emptyList())
    if (lines.firstOrNull()?.trim() != "---") return emptyMap()
    val end = lines.drop(1).indexOfFirst { it.trim() == "---" }
    if (end < 0) return emptyMap()
    return lines.subList(1, end + 1).mapNotNull { line ->
        val key = line.substringBefore(':', "").trim()
        if (key.isEmpty() || line.startsWith(' ')) null
        else key to line.substringAfter(':').trim().removeSurrounding("\"").removeSurrounding("'")
    }.toMap()
}
