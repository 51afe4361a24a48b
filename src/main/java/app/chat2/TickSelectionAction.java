/*
 * Callback that gives haptic feedback, hands the current selection to a two-argument callback, and
 * then empties the selection.
 */
package app.chat2;

import androidx.compose.runtime.MutableState;
import app.files.HapticHelper;
import app.files.UiEvent;
import java.util.Set;
import kotlin.Unit;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/** Clear multi-selection after forwarding its keys to the batch callback. */
public final class TickSelectionAction implements Function0 {

    public final HapticHelper ticker;

    public final Function2 action;

    public final boolean inverted;

    public final MutableState selectionState;

    public TickSelectionAction(
            HapticHelper                      ticker,
            Function2                         action,
            boolean                           inverted,
            MutableState                      selectionState
    ) {
        this.ticker = ticker;
        this.action = action;
        this.inverted = inverted;
        this.selectionState = selectionState;
    }

    @Override
    public Unit invoke() {
        ticker.performHaptic(UiEvent.TICK);
        var selected = (Set) selectionState.getValue();
        // The callback receives the negation of inverted: an instance built with false passes
        // true, and one built with true passes false.
        Boolean notInverted = !inverted;
        action.invoke(selected, notInverted);
        // The selection is cleared only after action returns, so the callback sees the full set.
        // If the callback throws, the selection stays as it was.
        selectionState.setValue(EmptySet.INSTANCE);
        return Unit.INSTANCE;
    }

}
