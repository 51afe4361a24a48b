/*
 * Adds the question's request id and item index to a single selected-value callback.
 */
package app.chat

class ItemSelectionHandler(
    val handler: (String, Int, String) -> Unit,
    val item: QuestionItem,
    val itemIndex: Int,
) : (String) -> Unit {
    override fun invoke(selected: String) {
        handler(item.request.id, itemIndex, selected)
    }
}
