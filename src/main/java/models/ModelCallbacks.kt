/*
 * The voice settings' speech-model language choice (kind 23): the language is stored, then [then]
 * runs (the route's speech-input check).
 */
package models

import app.settings.ProviderAuthViewModel2

class ModelCallbacks(
    private val viewModel: ProviderAuthViewModel2,
    private val kind: Int,
    private val then: () -> Unit,
) : (String) -> Unit {
    override fun invoke(language: String) {
        if (kind == 23) viewModel.setLanguage(language)
        then()
    }
}
