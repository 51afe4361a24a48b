/*
 * Packs three unrelated lambdas into one class, chosen by kind: appending a queued draft to a
 * list, filling a lazy list with a query field and a JSON editor, and filling a lazy list with
 * file browser rows. Each public constructor fixes the kind and stores its arguments in shared
 * untyped fields, which invoke casts back, so a field such as query or items means something
 * different for each kind.
 */
package app.chat

import androidx.compose.material3.SnackbarHostState
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Fields are held as Any? so all kinds share one layout, and only kind decides how invoke reads
 * them; a wrong argument type surfaces only as a ClassCastException inside invoke.
 */
internal class LazyListContent private constructor(
    private val kind: Int,
    private val showHeader: Boolean,
    private val title: Any?,
    private val key: Any?,
    private val query: Any?,
    private val onSelect: Any?,
    private val items: Any?,
    private val listState: Any?,
) : Function1<Any, Any> {
    /**
     * Kind 0: invoke expects a List<QueuedDraft> and returns it with one more draft.
     */
    constructor(
        showHeader: Boolean,
        title: String?,
        key: String?,
        query: String?,
        onSelect: String?,
        items: ArrayList<String>?,
        listState: ChatViewModel?,
    ) : this(0, showHeader, title, key, query, onSelect, items, listState)

    /**
     * Kind 1: invoke expects a LazyListScope and emits the query and editor rows.
     */
    constructor(
        query: MutableState<String>,
        showHeader: Boolean,
        title: String?,
        onSelect: Function1<LocalContainerError, Unit>?,
        items: CoroutineScope?,
        key: String?,
        listState: SnackbarHostState?,
    ) : this(1, showHeader, title, key, query, onSelect, items, listState)

    /**
     * Kind 2, and any kind other than 0 or 1: invoke expects a LazyListScope and emits the file
     * browser rows.
     */
    constructor(
        title: Any?,
        items: List<*>?,
        key: Any?,
        showHeader: Boolean,
        query: Any?,
        onSelect: Any?,
        listState: Any?,
    ) : this(2, showHeader, title, key, query, onSelect, items, listState)

    override fun invoke(p1: Any): Any {
        when (kind) {
            0 -> {
                val list = p1 as List<QueuedDraft>
                val header = if (showHeader) title as String else null
                val path = query as String?
                val source = path ?: onSelect as String
                val listState = listState as ChatViewModel
                // Messages and the session id are read once, when invoke runs, so the draft holds
                // that moment's values.
                val messages = listState.uiState.value.messages
                val sessionId = listState.uiState.value.sessionId
                val text = key as String
                val localContainers = items as List<String>
                // Builds a new list instead of changing the input, so the caller must keep the
                // returned value; showHeader decides both whether a header is set and
                // expectsResponse.
                val router = list + QueuedDraft(
                    url = text,
                    headerText = header,
                    description = source,
                    details = localContainers,
                    toolResponse = messages,
                    sessionId = sessionId,
                    expectsResponse = showHeader,
                    kind = 1,
                )
                return router
            }
            1 -> {
                val lazyList = p1 as LazyListScope
                // Row order is fixed: the static row, then the query field, then the editor.
                lazyList.item(content = RouterRowLambdas.routerRowLambda1)
                val header = showHeader
                val envelope = query as MutableState<String>
                lazyList.item {
                    QueryField(envelope, header)
                }
                val info = listState as SnackbarHostState
                val items = items as CoroutineScope
                val responseLabel = title as String
                val onSelect = onSelect as Function1<LocalContainerError, Unit>
                val text = key as String
                lazyList.item {
                    JsonEditorContent(
                        header,
                        responseLabel,
                        onSelect,
                        envelope,
                        items,
                        text,
                        info,
                    )
                }
                return Unit
            }
            else -> {
                val lazyList = p1 as LazyListScope
                val onNavigateUp = key as () -> Unit
                val latestText = showHeader
                val response = title as FileBrowserState
                lazyList.item(key = "path") {
                    ChatItemRenderer(onNavigateUp, latestText, response)
                }
                // While loading, both the entry list and the empty placeholder are skipped, but
                // the error row below can still appear.
                if (response.isLoading) {
                    lazyList.item(key = "loading") {
                        LoadingListItem()
                    }
                } else {
                    val source = items as List<*>
                    if (source.isEmpty()) {
                        lazyList.item(key = "empty") {
                            EmptySessionListItem()
                        }
                    } else {
                        val actions = onSelect as FileBrowserActions
                        val menuActions = listState as FileBrowserMenuActions
                        val onEntryClick = query as (Any?) -> Unit
                        // Entries are keyed by entryKey, so it must give a distinct key per entry
                        // in source, as lazy lists reject duplicate keys.
                        lazyList.items(
                            count = source.size,
                            key = { index: Int -> entryKey(source[index]) },
                            contentType = { index: Int -> null },
                            itemContent = { index: Int ->
                                InsightsStorageSection(source[index], onEntryClick, actions, menuActions)
                            },
                        )
                    }
                }
                val errorMessage = response.errorMessage
                if (errorMessage != null) {
                    lazyList.item {
                        ErrorMessageItem(errorMessage)
                    }
                }
                // The battery card is always the last item, whatever the loading or error state.
                lazyList.item {
                    DisableBatteryOptCard()
                }
                return Unit
            }
        }
    }
}
