/*
 * Maps one callback value to a result chosen by the integer kind. The results are Boolean checks,
 * strings and keys, parsed pairs, wrapper objects, or Unit after setting fields on a LineWriter or
 * JsonBuilder. Every case casts the value to the type it expects, so a mismatched value throws a
 * ClassCastException. Any kind outside 0–28 is handled like kind 27.
 */
package app.workspace

import com.dalvaro.andcode.core.api.OpenCodeFileChange
import com.dalvaro.andcode.core.api.OpenCodePart
import com.dalvaro.andcode.core.api.OpenCodeProject
import com.dalvaro.andcode.core.api.OpenCodeSearchMatch
import com.dalvaro.andcode.data.connection.ConnectionProfile
import connections.ConnectionItem
import kotlinx.serialization.json.JsonBuilder
import output.LineWriter
import runtime.ModelPatterns
import runtime.OAuthPatterns
import app.runtime2.ProviderIds
import tabs.Tab

/**
 * Maps a single callback value; [kind] selects the mapping.
 */
class TextMappers(val kind: Int) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? =
        when (kind) {
            0 -> {
                // The cast is the only check here: any String yields true and any other type
                // throws.
                value as String
                true
            }
            1 -> {
                (value as String).startsWith("opencode-", true)
            }
            2 -> {
                (value as String).startsWith(".")
            }
            3 -> {
                (value as String).lowercase()
            }
            4 -> {
                (value as LineWriter).flush()
                Unit
            }
            5 -> {
                val writer = value as LineWriter
                // The column and pending fields are reset before the CRLF is written, so the write
                // starts from column zero with nothing pending.
                writer.column = 0
                writer.pending = null
                writer.write("\r\n")
                Unit
            }
            6 -> {
                value as String
                Unit
            }
            7 -> {
                value as String
                Unit
            }
            8 -> {
                (value as OpenCodeFileChange).displayPath
            }
            9 -> {
                // Kind 9 throws NullPointerException for every value.
                throw NullPointerException()
            }
            10 -> {
                val id = value as String
                "file-$id"
            }
            11 -> {
                val m = value as OpenCodeSearchMatch
                "${m.path.text}:${m.lineNumber}:${m.absoluteOffset}"
            }
            12 -> {
                value as String
            }
            13 -> {
                value as String
            }
            14 -> {
                (value as ComposerEvent).text
            }
            15 -> {
                "unusable-${(value as ConnectionProfile).id}"
            }
            16 -> {
                (value as Tab).id
            }
            17 -> {
                ConnectionItem(value as ConnectionProfile)
            }
            18 -> {
                (value as OpenCodeProject).id == "global"
            }
            // Splits "prefix<TAB>rest" when the prefix is a known one.
            19 -> {
                val s = value as String
                // The split happens only at the first tab. With a known prefix "p", "p\ta\tb"
                // gives ("p", "a\tb"). Input with no tab, or with an unknown prefix, gives null.
                val sep = s.indexOf('\t')
                if (sep >= 0) {
                    val prefix = s.substring(0, sep)
                    if (prefix in ProviderIds.KNOWN_PREFIXES) {
                        prefix to s.substring(sep + 1)
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
            20 -> {
                // This joins a pair back into the "key<TAB>value" form that kind 19 splits, so
                // ("p", "x") gives "p\tx".
                val (key, v) = value as Map.Entry<String, String>
                "$key\t$v"
            }
            21 -> {
                "%02x".format(value as Byte)
            }
            22 -> {
                (value as OpenCodePart).text.orEmpty()
            }
            23 -> {
                val l = value as String
                // If any pattern matches anywhere in the line, ignoring case, the whole line is
                // replaced.
                if (OAuthPatterns.any { p -> l.contains(p, ignoreCase = true) }) "<oauth url redacted>" else l
            }
            24 -> {
                (value as JsonBuilder).e = true
                Unit
            }
            25 -> {
                (value as JsonBuilder).e = true
                Unit
            }
            // Splits a line into a name and an optional trimmed description.
            26 -> {
                val line = value as String
                // The name ends where the first TRIM_PATTERN match begins, or at the line's end if
                // nothing matches. The text after that point is trimmed and passed on, with empty
                // text passed as null.
                val end = ModelPatterns.TRIM_PATTERN.find(line)?.range?.first ?: line.length
                val name = line.take(end)
                // The line is parsed only if it contains a tab or its name matches SPLIT_PATTERN.
                // Otherwise the result is null.
                if ('\t' in line || ModelPatterns.SPLIT_PATTERN.containsMatchIn(name)) {
                    val rest = line.drop(end).trim()
                    ModelPatterns.parseModelId(name, rest.ifEmpty { null })
                } else {
                    null
                }
            }
            27 -> {
                val builder = value as JsonBuilder
                builder.c = true
                builder.d = true
                Unit
            }
            28 -> {
                val l = value as String
                // A line with both braces counts, so "{}" gives true, while "{" gives false.
                l.startsWith("{") && l.endsWith("}")
            }
            else -> {
                val builder = value as JsonBuilder
                builder.c = true
                builder.d = true
                Unit
            }
        }
}
