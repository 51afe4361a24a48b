/*
 * The settings page's appearance card body (SectionsContent's second card), lowered like its sibling cards: a row per
 * choice that opens its picker through the MutableState it is handed (the settings page shows the pickers), and the
 * haptics switch.
 */
package app.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import app.chat.SettingsItem
import app.chat.SettingsSpacer
import app.chat.SettingsToggleRow
import app.compose.composeCall
import com.dalvaro.andcode.R

class FontSettingsContent(
    val theme: String,
    val language: String,
    val uiFontSize: Int,
    val codeFontSize: Int,
    val syntaxTheme: String,
    val hapticsEnabled: Boolean,
    val onHapticsEnabledChange: Function1<Any?, Any?>,
    val themePicker: MutableState<Any?>,
    val languagePicker: MutableState<Any?>,
    val fontSizePicker: MutableState<Any?>,
    val codeFontSizePicker: MutableState<Any?>,
    val syntaxThemePicker: MutableState<Any?>,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        if (changed and 3 == 2 && composer.skipping) return composer.skipToGroupEnd()
        fun row(title: Int, value: Any, picker: MutableState<Any?>) {
            SettingsItem(null, composeCall(composer, 0) { stringResource(title) }, value.toString(), null, { picker.value = true }, composer, 0, 8)
            SettingsSpacer(0, composer)
        }
        row(R.string.settings_screen_theme, theme, themePicker)
        row(R.string.settings_screen_language, language, languagePicker)
        row(R.string.settings_screen_font_size, uiFontSize, fontSizePicker)
        row(R.string.settings_screen_code_font_size, codeFontSize, codeFontSizePicker)
        row(R.string.settings_screen_syntax_theme, syntaxTheme, syntaxThemePicker)
        val haptics = composeCall(composer, 0) { stringResource(R.string.settings_screen_haptics) }
        SettingsToggleRow(0, 48, onHapticsEnabledChange, composer, haptics, null, null, hapticsEnabled, false)
    }
}
