/*
 * Orders the installed TTS engines for the voice settings (kind 7): by label, case ignored.
 */
package sorting

import tts.TtsEngine

class Comparators(private val kind: Int) : Comparator<TtsEngine> {
    override fun compare(a: TtsEngine, b: TtsEngine): Int = String.CASE_INSENSITIVE_ORDER.compare(a.label, b.label)
}
