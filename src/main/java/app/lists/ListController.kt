package app.lists

import androidx.compose.runtime.mutableStateMapOf

/** Lists shown by key (FunctionAdapter kind 1 sets one): each key's latest list, observable by the screen. */
class ListController {
    val lists = mutableStateMapOf<String, List<*>>()

    fun setItems(key: String, items: List<*>) {
        lists[key] = items
    }
}
