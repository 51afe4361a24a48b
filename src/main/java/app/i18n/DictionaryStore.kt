/*
 * The app's language. It is kept under the "language" preference that AppSettingsStore reads; with
 * none saved, a Japanese system locale gives Japanese and any other gives English. Changing it
 * publishes the language together with the locale its words are looked up in. The settings view
 * model starts a change on [scope] and keeps the job in [languageJob], so one change runs at a
 * time and outlives the screen.
 */
package app.i18n

import android.content.Context
import app.prefs.PreferenceStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.Locale

class DictionaryStore(
    context: Context,
    private val preferences: PreferenceStore,
    val scope: CoroutineScope,
) {
    private val mutableLanguage = MutableStateFlow(
        Language.fromCode(preferences.prefs.getString("language", null))
            ?: if (Locale.getDefault().language != "ja") Language.ENGLISH else Language.JAPANESE
    )
    val language: StateFlow<Language> = mutableLanguage.asStateFlow()

    private val mutableDictionary = MutableStateFlow(dictionaryFor(mutableLanguage.value))
    /** The locale of the current language. */
    val dictionary: StateFlow<Locale> = mutableDictionary.asStateFlow()

    var languageJob: Job? = null

    suspend fun applyLanguage(language: Language, dictionary: Locale) {
        preferences.prefs.edit().putString("language", language.code).apply()
        mutableDictionary.value = dictionary
        mutableLanguage.value = language
    }
}

/** The locale whose words [language] is read and written in. */
fun dictionaryFor(language: Language): Locale = Locale.forLanguageTag(language.code)
