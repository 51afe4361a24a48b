/*
 * Adapts one AppSettingsStore setter to an untyped callback, picking the setter by caseIndex and
 * casting the value to that setter's parameter type.
 */
package app.settings2

import app.chat.ui.AppSettingsStore

class SettingsCallback(private val target: AppSettingsStore, private val caseIndex: Int) :
  (Any?) -> Unit {
  override fun invoke(value: Any?) {
    // Any index outside 0 to 6 falls through to setCodeFontSize, and a value of the wrong type
    // throws ClassCastException.
    when (caseIndex) {
      0 -> target.setTheme(value as String)
      1 -> target.setSyntaxTheme(value as String)
      2 -> target.setAutoExpandReasoning(value as Boolean)
      3 -> target.setToolCallDetailLevel(value as String)
      4 -> target.setEnterToSend(value as Boolean)
      5 -> target.setSendBehavior(value as String)
      6 -> target.setUiFontSize(value as Int)
      else -> target.setCodeFontSize(value as Int)
    }
  }
}
