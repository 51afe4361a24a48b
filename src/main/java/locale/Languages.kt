package locale

import app.i18n.Language

/** The app languages the settings offer, by code: the default ("id", AppSettingsState.language) and the dictionaries' ones. */
val languages: List<String> = (listOf("id") + Language.entries.map { it.code }).distinct()
