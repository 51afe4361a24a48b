/*
 * Zero-argument callback that hands the current selection to a callback and then updates both the
 * selection and a boolean flag state. The label chooses between the two behaviours.
 */
package app.chat2;

import kotlin.collections.CollectionsKt;
import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Passes the whole selection, or one selected ID, to the callback and clears the selection.
 */
public final class ClearSelectionAction implements Function0 {

    public final Function1 action;

    public final MutableState selectionState;

    public final MutableState<Boolean> emptyState;

    public final int label;

    public ClearSelectionAction(
            Function1                    action,
            MutableState                 selectionState,
            MutableState<Boolean>        emptyState,
            int                          label
    ) {
        this.label = label;
        this.action = action;
        this.selectionState = selectionState;
        this.emptyState = emptyState;
    }

    @Override
    public Unit invoke() {

        switch (label) {

            // Every label other than 0 lands here. singleOrNull turns the selection into one String
            // or null. A non-null result is passed on and the selection is emptied. A null result
            // leaves the selection as it was and sets emptyState to true.
            default: {
                var selected = selectionState.getValue();
                var ids = (String) CollectionsKt.singleOrNull((Iterable) selected);
                if (ids != null) {
                    action.invoke(ids);
                    selectionState.setValue(EmptySet.INSTANCE);
                } else {
                    emptyState.setValue(true);
                }
                return Unit.INSTANCE;
            }

            // Label 0 passes the whole selection unchanged, even when it is empty, then empties it
            // and sets emptyState back to false.
            case 0: {
                var ids = selectionState.getValue();
                action.invoke(ids);
                selectionState.setValue(EmptySet.INSTANCE);
                emptyState.setValue(false);
                return Unit.INSTANCE;
            }
        }
    }

}
