/*
 * Renders one lazy-list row by index, with the row's shape chosen by kind. For kind 0 it casts the
 * element to FavoriteEntry and builds a ModelListItem. That row is marked current when both the
 * provider id and the model id match, and marked checked when its "provider/model" key is in the
 * selected set. For any other kind it casts the element to SystemPromptPreset and emits a
 * PresetRow followed by a divider. The constructor fields are read differently in each branch, so
 * callers must pass values of the types that branch casts them to.
 */
package app.chat

import actions.BoundAction
import actions.StateUpdateAction
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dalvaro.andcode.core.api.OpenCodeModel
import app.drag.JsonLookup
import app.runtime2.SystemPromptPreset

/** Lazy list item content shared by two lists: [kind] 0 renders a favourite model, any other value a system prompt preset. */
class ModelItemContent2(val items: List<*>, val selectedProviderId: String, val selectedModelId: Any?, val selectedKeys: Any?, val onSelectModel: Any?, val onRemoveModel: Any?, val kind: Int) {
    /**
     * Being an operator, an instance is called like a function. idx must be within items, and an
     * element whose type does not match kind throws ClassCastException at the cast below.
     */
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, idx: Int) {
        when (kind) {
            0 -> {
                val item = items[idx] as FavoriteEntry
                val model: OpenCodeModel = item.model
                val provider = item.provider
                val isSelected = provider.id == selectedProviderId && model.id == selectedModelId
                // Provider "p" and model "m" give "p/m", so entries in selectedKeys must use this
                // same slash-joined form to be found.
                val key = provider.id + "/" + model.id
                val isKeySelected = (selectedKeys as Set<*>).contains(key)
                // Keying remember on both the callback and the item keeps the same wrapper across
                // recompositions until either of them changes.
                val onSelect = remember(onSelectModel, item) { FavoriteEntryCallback(onSelectModel, item, 2) }
                val onRemove = remember(onRemoveModel, item) { FavoriteEntryCallback(onRemoveModel, item, 3) }
                ModelListItem(model, isSelected, isKeySelected, onSelect, onRemove)
            }
            else -> {
                val item = items[idx] as SystemPromptPreset
                val title = JsonLookup.presetTitle(item)
                // In this branch selectedProviderId holds the id of the selected preset.
                val selected = item.id == selectedProviderId
                val toggleSelected = remember(selectedModelId, item) { BoundAction(selectedModelId, 12, item) }
                val onDeleteCandidate = remember(item) { StateUpdateAction(item, selectedKeys, onSelectModel, 4) }
                // Built-in presets get neither an edit action nor a delete action, and both are
                // null for them.
                val removeAction = if (item.builtIn) null else onDeleteCandidate
                val onEdit = removeAction
                val deleteCandidate = remember(item) { BoundAction(item, 13, onRemoveModel) }
                val deleteAction = if (!item.builtIn) deleteCandidate else null
                JsonLookup.PresetRow(title, selected, toggleSelected, item.builtIn, onEdit, deleteAction)
                HorizontalDivider()
            }
        }
    }
}
