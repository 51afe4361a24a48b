/*
 * Converts the incoming number to an Int index, fetches that item and returns action's result.
 */
package app.actions

internal class IndexedItemAction(private val kind: Int, private val action: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Any?, Any?> {

    override fun invoke(idx: Any?): Any? {
        val item = items[(idx as Number).toInt()]
        return action.invoke(item)
    }
}
