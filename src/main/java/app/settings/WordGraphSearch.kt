/*
 * Finds the words of a phrase that are missing from the on-disk word graph for a language. It
 * returns an empty list when there is no dictionary, the phrase has no words, or neither graph
 * file can be read. Otherwise it returns the phrase's unknown words in order.
 */
package app.settings

import app.common.lookupWords
import app.common.readGraph
import app.runtime.DictionaryKeys
import app.i18n.Language
import app.runtime.PhraseNormalizer
import java.io.File

class WordGraphSearch(
    private val viewModel: ProviderAuthViewModel2,
    private val language: Language,
    private val phrase: String,
) {
    suspend operator fun invoke(): List<String> {
        val key = DictionaryKeys.of(language)
        val files = viewModel.repository.files
        // A dictionary key that does not exist yields an empty list rather than an error.
        val file = files.path(key).takeIf { files.exists(key) }
            ?: return emptyList()
        // Consecutive spaces produce empty pieces after split, and those are dropped here.
        val words = PhraseNormalizer.normalize(phrase).split(' ').filterNot(String::isBlank)
        if (words.isEmpty()) return emptyList()
        val wordSet = words.toSet()
        val wordsFile = File(file, "graph/words.txt")
        // words.txt takes priority over Gr.fst. A read failure in either one becomes null, which
        // gives an empty result.
        val knownWords: Set<String>? = if (wordsFile.isFile) {
            runCatching { wordsFile.lookupWords(wordSet) }.getOrNull()
        } else {
            val graphFile = File(file, "graph/Gr.fst")
            if (graphFile.isFile) {
                runCatching { graphFile.inputStream().buffered().use { it.readGraph(wordSet) } }.getOrNull()
            } else {
                null
            }
        }
        if (knownWords == null) return emptyList()
        // Order and duplicates are kept: words [foo, bar, foo] with known {bar} give [foo, foo].
        return words.filterNot(knownWords::contains)
    }
}
