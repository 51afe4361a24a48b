/*
 * Orders Files, OpenCodeModels or OpenCodeProviders by name, chosen by kind. Kind 0 compares file
 * names case-sensitively; 1 compares model names and any other value compares provider names, both
 * lowercased with the root locale. Objects of the wrong type for the kind throw
 * ClassCastException.
 */
package app.settings

import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeProvider
import java.io.File
import java.util.Comparator

class NameComparator(val kind: Int) : Comparator<Any> {
        override fun compare(o: Any, o1: Any): Int {
            return when (kind) {
                0 -> compareValues((o as File).name, (o1 as File).name)
                1 -> compareValues(
                    (o as OpenCodeModel).name.lowercase(java.util.Locale.ROOT),
                    (o1 as OpenCodeModel).name.lowercase(java.util.Locale.ROOT),
                )
                else -> compareValues(
                    (o as OpenCodeProvider).name.lowercase(java.util.Locale.ROOT),
                    (o1 as OpenCodeProvider).name.lowercase(java.util.Locale.ROOT),
                )
            }
        }
    }
