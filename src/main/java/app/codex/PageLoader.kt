package app.codex

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/** Pages of a list loaded by index (FunctionAdapter kind 23); a page is fetched once and kept. */
class PageLoader(private val fetch: suspend (Int) -> List<Any?>) {
    val pages = MutableStateFlow<Map<Int, List<Any?>>>(emptyMap())

    suspend fun loadPage(index: Int): List<Any?> =
        pages.value[index] ?: fetch(index).also { page -> pages.update { it + (index to page) } }
}

/** A blocking load by index that FunctionAdapter kind 16 runs on the IO dispatcher. */
class BackgroundLoader(val load: (Int) -> Any?)

class BackgroundLoadTask(private val loader: BackgroundLoader, private val index: Int) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = loader.load(index)
}
