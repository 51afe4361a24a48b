/*
 * The wake-word phrase check's names: a language's speech model (the key its files are kept under)
 * and the phrase as the model's word list spells it.
 */
package app.runtime

import app.i18n.Language
import app.speech.SpeechModel
import app.speech.SpeechModels
import java.util.Locale

object DictionaryKeys {
    fun of(language: Language): SpeechModel = SpeechModels.forLanguage(language.code)
}

object PhraseNormalizer {
    /** Lower case, with every character that is not a letter, a digit or an apostrophe turned into a space. */
    fun normalize(phrase: String): String =
        phrase.lowercase(Locale.ROOT).map { if (it.isLetterOrDigit() || it == '\'') it else ' ' }.joinToString("").trim()
}
