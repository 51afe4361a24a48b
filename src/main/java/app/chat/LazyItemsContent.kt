/*
 * Composes one row of a chat lazy list. For a given index it looks up the item and derives an
 * optional action target for message groups and pending tool uses. It then wraps the row in a Box
 * layout node whose modifier carries the target actions. Callbacks handed to the row are
 * remembered in the composition, so they keep the same identity across recompositions unless their
 * inputs change. Hover and pressed changes reported by the row are written into the hover and
 * pressed states held by this object.
 */
package app.chat

import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import app.message.MessageTargetAction
import app.util.CallbackAdapter

/**
 * Takes the index as an argument, so a single instance can act as the item content for every
 * position in items.
 */
class LazyItemsContent(
    @JvmField val items: List<ChatListItem>,
    @JvmField val allowSelection: Boolean,
    @JvmField val state: ChatScreenState,
    @JvmField val selectedKey: String,
    @JvmField val selectedState: MutableState<String?>,
    @JvmField val onItemClick: (String) -> Unit,
    @JvmField val onRetry: () -> Unit,
    @JvmField val onSelect: (String) -> Unit,
    @JvmField val hoverState: MutableState<Boolean>,
    @JvmField val pressedState: MutableState<Boolean>,
) :
    Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // Bits 1–2 of changed describe the scope and bits 4–5 describe the index; when the caller
        // left them unset, the composer is asked instead, giving 4 or 2 for the scope and 32 or 16
        // for the index.
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        // Skip the row when neither the scope nor the index changed.
        if (((if ((changed and 0x30) == 0) dirty or (if (composer.changed(index)) 32 else 16) else dirty) and 0x93) == 146 &&
            composer.skipping
        ) {
            // The masked value must equal 146. For example, changed 0x80 with an unchanged scope
            // and index yields 0x80|2|16 = 146, so the row keeps its previous output; bit 0x80 can
            // only come from changed itself.
            composer.skipToGroupEnd()
            return
        }
        // The index must lie within items, since List access throws otherwise.
        val item = this.items[index]
        composer.startReplaceGroup(1601362627)
        // Only message groups can be selected, and only when selection is allowed, the screen is
        // not read-only and selectedKey equals the message id; for example, selectedKey "m1" marks
        // the group with id "m1" and no other. Pending tool uses always get selected false, and
        // every other item type yields null, so no extra modifier is added.
        val target = when (val state = item) {
                is MessageGroupState ->
                    MessageActionTarget(
                        id = state.message.id,
                        text = state.message.text,
                        selected = allowSelection &&
                            !this.state.isReadOnly &&
                            selectedKey == state.message.id,
                    )
                is PendingToolUse ->
                    MessageActionTarget(
                        id = state.id,
                        text = state.content.text,
                        selected = false,
                    )
                is ParseResult,
                is Todo,
                is Subagent,
                is Footer,
                is SystemNote,
                is Separator,
                -> null
            }
        // Wrapping the optional branch in its own group keeps the later composition slots aligned
        // whether or not a target exists.
        composer.startReplaceGroup(1298626001)
        var modifier: Modifier = Modifier
        if (target != null) {
            composer.startReplaceGroup(1298635894)
            // The target action is rebuilt whenever the target compares unequal to the one from
            // the last composition, so it always reflects the current id, text and selection.
            val targetChanged = composer.changed(target)
            var targetAction = composer.rememberedValue()
            if (targetChanged || targetAction == Composer.Empty) {
                targetAction = MessageTargetAction(target, 4, selectedState)
                composer.updateRememberedValue(targetAction)
            }
            val onTargetAction = targetAction as () -> Unit
            composer.endReplaceGroup()
            composer.startReplaceGroup(1298633754)
            var fixedAction = composer.rememberedValue()
            // The default action is stored once at first composition and reused from then on.
            if (fixedAction == Composer.Empty) {
                fixedAction = ChatLambdas.defaultAction
                composer.updateRememberedValue(fixedAction)
            }
            val onFixedAction = fixedAction as () -> Unit
            composer.endReplaceGroup()
            modifier = androidx.compose.foundation.a_2.h(modifier, onTargetAction, onFixedAction)
        }
        composer.endReplaceGroup()

        // Emits the Box layout node that hosts the row.
        val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
        val compositeKeyHash = composer.compoundKeyHash
        val localMap = composer.currentCompositionLocalMap
        val materialized = composer.materializeModifier(modifier)
        val factory = ComposeUiNode.Constructor
        if (composer.applier !is Applier<*>) {
            invalidApplier()
        }
        composer.startReusableNode()
        // A fresh node is created only on first insertion; after that the existing node is reused
        // and only its properties are updated.
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
        Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
        val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
        // The composite key hash is pushed to the node only on insertion or when it differs from
        // the remembered value, which avoids a node update on every recomposition.
        if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
            composer.updateRememberedValue(compositeKeyHash)
            composer.apply(compositeKeyHash, setCompositeKeyHash)
        }
        Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)

        composer.startReplaceGroup(-1508294193)
        var hoverUpdate = composer.rememberedValue()
        // The hover and pressed setters are created once at first composition and then reused,
        // each bound to the state object held at that time.
        if (hoverUpdate == Composer.Empty) {
            hoverUpdate = StateSetterLambda(hoverState, 0)
            composer.updateRememberedValue(hoverUpdate)
        }
        val onHoverChange = hoverUpdate as (Boolean) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1508289267)
        var pressedUpdate = composer.rememberedValue()
        if (pressedUpdate == Composer.Empty) {
            pressedUpdate = StateSetterLambda(pressedState, 1)
            composer.updateRememberedValue(pressedUpdate)
        }
        val onPressedChange = pressedUpdate as (Boolean) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1508286516)
        val onSelect = this.onSelect
        val selectChanged = composer.changed(onSelect)
        var selectAdapter = composer.rememberedValue()
        // The select adapter is rebuilt only when onSelect changes, so otherwise MessageRow
        // receives the same callback instance.
        if (selectChanged || selectAdapter == Composer.Empty) {
            selectAdapter = CallbackAdapter(3, onSelect)
            composer.updateRememberedValue(selectAdapter)
        }
        val onSelectAdapted = selectAdapter as (String) -> Unit
        composer.endReplaceGroup()
        MessageRow(
            item,
            onHoverChange,
            onItemClick,
            onPressedChange,
            onRetry,
            onSelectAdapted,
            composer,
            3120,
        )
        // endNode closes the Box node, and the next call ends the group opened before the item
        // lookup, so every non-skipped path leaves the group stack balanced.
        composer.endNode()
        composer.endReplaceGroup()
    }
}
