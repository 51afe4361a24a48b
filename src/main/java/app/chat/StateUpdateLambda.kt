/*
 * Acts as a single-argument callback that writes the incoming value into state and sets a
 * companion value in GlobalStateHolder, with branch fixing the argument type: a TextFieldValue, a
 * suggestion, a URL target or a String; any other type throws ClassCastException.
 */
package app.chat

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import app.chat2.selectItem
import app.chat2.themeConfig
import app.preview.UrlTarget

/**
 * One-argument callbacks that update two captured states, selected by [branch].
 */
class StateUpdateLambda(
  val state: MutableState<Any?>,
  val GlobalStateHolder: MutableState<Any?>,
  val branch: Int,
) : (Any?) -> Unit {
  override fun invoke(p1: Any?) {
    when (branch) {
      
      0 -> {
        val selection = p1 as TextFieldValue
        state.value = selection
        // Tracks whether the text now ends with a path separator.
        GlobalStateHolder.value = selection.text.endsWith("/")
      }
      1 -> {
        val entry = p1 as SuggestionItem
        // With an entry value of "help", command is "help " and the cursor sits at offset 5, after
        // the space; the companion flag is then cleared.
        val command = entry.value + " "
        state.value = TextFieldValue(command, TextRange(command.length))
        GlobalStateHolder.value = false
      }
      2 -> selectItem(state, GlobalStateHolder, p1 as UrlTarget)
      3 -> selectItem(state, GlobalStateHolder, p1 as UrlTarget)
      else -> {
        // Read only; the value is not used.
        themeConfig
        state.value = p1 as String
        GlobalStateHolder.value = null
      }
    }
  }
}
