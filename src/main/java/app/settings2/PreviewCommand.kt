/*
 * The settings page's setters for its appearance and chat choices (settings2/SettingsScreenContent):
 * one callback per setting, [kind] picks the AppSettingsStore setter the new value goes to.
 */
package app.settings2

import app.chat.ui.AppSettingsStore

class PreviewCommand(private val store: AppSettingsStore, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> store.setSyntaxTheme(value as String)
            1 -> store.setSendBehavior(value as String)
            2 -> store.setEnterToSend(value as Boolean)
            3 -> store.setToolCallDetailLevel(value as String)
            4 -> store.setAutoExpandReasoning(value as Boolean)
            5 -> store.setTheme(value as String)
            6 -> store.setUiFontSize((value as Number).toInt())
            7 -> store.setCodeFontSize((value as Number).toInt())
            else -> throw IllegalArgumentException("no setting of kind $kind")
        }
    }
}
