/*
 * Fills the scope passed to invoke with the screen's sections in a fixed order: header, controls,
 * separator, the first and second item lists, the actions row, then the entries or an empty
 * placeholder, then an optional message. Each row object is built from this class's constructor
 * fields, so the callbacks and state reach the rows only through them. Nothing is kept between
 * calls, and every invoke reads the current lists and message from state again.
 */
package app.workspace

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import kotlinx.coroutines.CoroutineScope

class ListScreenContent(
    val onRefresh: () -> Unit,
    val onHeaderAction: () -> Unit,
    val onSelectA: () -> Unit,
    val onSelectB: () -> Unit,
    val onItemClick: (Any?) -> Unit,
    val onFilterA: (Any?) -> Unit,
    val onFilterB: (Any?) -> Unit,
    val onFilterC: (Any?) -> Unit,
    val onFilterD: (Any?) -> Unit,
    val query: MutableState<Any?>,
    val selected: MutableState<Any?>,
    val loading: MutableState<Any?>,
    val expanded: MutableState<Any?>,
    val context: Context,
    val dataSource: ManagedActivityResultLauncher<Any?, Any?>,
    val navigator: CoroutineScope,
    val state: ListScreenState,
    val showHeader: Boolean,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        val onRefresh = onRefresh
        val state = state
        LazyListScope.m(scope, null, ComposableLambdaImpl(362423440, app.chat.HeaderItem(onRefresh, 22, state), true), 3)
        val loading = loading
        val navigator = navigator
        val dataSource = dataSource
        val context = context
        val query = query
        val selected = selected
        LazyListScope.m(
            scope, null,
            ComposableLambdaImpl(-1398221881, app.settings.ControlsItem(dataSource, context, navigator, query, selected, loading), true), 3,
        )
        LazyListScope.m(scope, null, ListScreenSingletons.separatorItem, 3)
        // Each list section passes scope.n four things, all built over one read of the same list:
        // its size as the count, a key object, a content type object and a row object. This keeps
        // the count and the row data in step.
        val firstItems = state.firstItems
        val firstKey = ItemKey(14)
        val firstCount = firstItems.size
        val firstKeys = IndexedKey(1, firstKey, firstItems)
        val firstTypes = app.settings.IndexedContentType(16, firstItems)
        val onItemClick = onItemClick
        val expanded = expanded
        val firstRow = app.inbox.SectionRow(firstItems, state, onItemClick, expanded, 3)
        scope.n(firstCount, firstKeys, firstTypes, ComposableLambdaImpl(-632812321, firstRow, true))
        val secondKey = ItemKey(15)
        val secondItems = state.secondItems
        val secondCount = secondItems.size
        val secondKeys = IndexedKey(2, secondKey, secondItems)
        val secondTypes = app.settings.IndexedContentType(17, secondItems)
        val secondRow = H2.ListRow(secondItems, expanded, 1)
        scope.n(secondCount, secondKeys, secondTypes, ComposableLambdaImpl(-632812321, secondRow, true))
        val onSelectA = onSelectA
        val onSelectB = onSelectB
        val showHeader = showHeader
        val onHeaderAction = onHeaderAction
        val actions = ActionsItem(showHeader, onHeaderAction, state, onSelectA, onSelectB)
        LazyListScope.m(scope, null, ComposableLambdaImpl(1985080265, actions, true), 3)
        val entries = state.entries
        // When entries is empty, the shared emptyEntriesItem goes in place of the rows, so scope.n
        // is never called for entries with a count of zero.
        if (entries.isEmpty()) {
            LazyListScope.m(scope, null, ListScreenSingletons.emptyEntriesItem, 3)
        } else {
            val entryKey = ItemKey(16)
            val entryCount = entries.size
            val entryKeys = IndexedKey(0, entryKey, entries)
            val entryTypes = app.settings.IndexedContentType(15, entries)
            val onFilterC = onFilterC
            val onFilterD = onFilterD
            val onFilterA = onFilterA
            val onFilterB = onFilterB
            val entryRow = EntryRow(entries, state, showHeader, onFilterA, onFilterB, onFilterC, onFilterD)
            scope.n(entryCount, entryKeys, entryTypes, ComposableLambdaImpl(-632812321, entryRow, true))
        }
        val message = state.message
        // A null message adds nothing, and a non-null one adds one more item after the entries.
        if (message != null) {
            val messageItem = H2.MessageItem(message, 9)
            LazyListScope.m(scope, null, ComposableLambdaImpl(977528688, messageItem, true), 3)
        }
    }
}
