/*
 * Packs three callbacks behind one Function1, chosen by mode: appending a draft to a queued-draft
 * list, turning a tap offset into a toggled option index, and storing a search query while pruning
 * a selection set. Fields are untyped and read differently per mode, so multiSelect is the header
 * flag in mode 0 and the mirroring flag in mode 1.
 */
package app.chat

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class SessionFilterAction private constructor(
    private val mode: Int,
    private val multiSelect: Boolean,
    private val items: Any?,
    private val queryState: Any?,
    private val selectedIds: Any?,
) : Function1<Any?, Any> {
    /**
     * Always builds the tap handler, mode 1.
     */
    constructor(
        items: List<*>,
        queryState: PointerInputScope,
        multiSelect: Boolean,
        selectedIds: MutableState<Int?>,
    ) : this(1, multiSelect, items, queryState, selectedIds)

    /**
     * time becomes the mode directly: 0 appends a draft, 1 handles taps, and any other value
     * stores the query.
     */
    constructor(
        multiSelect: Boolean,
        items: Any?,
        queryState: Any?,
        selectedIds: Any?,
        time: Int,
    ) : this(time, multiSelect, items, queryState, selectedIds)

    override fun invoke(p1: Any?): Any {
        when (mode) {
            0 -> {
                val list = p1 as List<QueuedDraft>
                val selectMode = multiSelect
                val header = if (selectMode) items as String else null
                // Unlike the draft built in LazyListContent, this one carries empty details and
                // tool response and reuses the text as its description.
                val empty = emptyList<Nothing>()
                val sessionId = (selectedIds as ChatViewModel).uiState.value.sessionId
                val text = queryState as String
                val router = list + QueuedDraft(
                    url = text,
                    headerText = header,
                    description = text,
                    details = empty,
                    toolResponse = empty,
                    sessionId = sessionId,
                    expectsResponse = selectMode,
                    kind = 1,
                )
                return router
            }
            1 -> {
                val offset = p1 as Offset
                val options = items as List<*>
                if (options.isNotEmpty()) {
                    val queryState = queryState as PointerInputScope
                    // Each option gets an equal, integer-divided share of the width of the
                    // pointer input area.
                    val buttonSize = queryState.size.width / options.size
                    // Mirror the tap position when the layout runs right-to-left
                    val possibleSelection = ((if (multiSelect) {
                        queryState.size.width - offset.x
                    } else {
                        offset.x
                    }) / buttonSize).toInt().coerceIn(0, options.lastIndex)
                    val emitSelection = selectedIds as MutableState<Int?>
                    // Tapping the index that is already selected clears the selection, so repeated
                    // taps toggle it.
                    emitSelection.value = if (emitSelection.value != possibleSelection) {
                        possibleSelection
                    } else {
                        null
                    }
                }
                return Unit
            }
            else -> {
                val query = p1 as String
                val queryState = queryState as MutableState<String>
                // The query is stored first, whatever multiSelect is.
                queryState.value = query
                if (multiSelect) {
                    val selectedIds = selectedIds as MutableState<Set<String>>
                    var newSet = selectedIds.value
                    val items = items as List<ProfileForm>
                    // A blank query leaves the selection as it is; otherwise ids of sessions that
                    // no longer match are dropped, and no id is ever added.
                    if (!query.isBlank()) {
                        // Keep only the selected sessions that still match the query
                        val filteredSessions = filterSessionsByQuery(query, items)
                        val sessionIds = filteredSessions.map { session -> session.id }
                        val matchingIds = sessionIds.toSet()
                        val keptIds = newSet.intersect(matchingIds)
                        newSet = keptIds
                    }
                    selectedIds.value = newSet
                }
                return Unit
            }
        }
    }
}
