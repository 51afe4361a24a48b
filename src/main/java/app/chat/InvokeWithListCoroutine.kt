/*
 * Suspends and passes the item list straight to the given block.
 */
package app.chat

private suspend fun <T> invokeWithList(block: suspend (List<T>) -> Unit, items: List<T>) {
    block(items)
}
