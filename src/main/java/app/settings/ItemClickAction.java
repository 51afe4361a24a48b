/*
 * Click handler for one choice: it passes its stored string to the selection callback, then sets a
 * boolean held in a MutableState to false. $r8$classId picks the clearing route: 0–1 use
 * setStateFlag, 2–3 setStateFlagTwo, 4–5 setStateFlagThree, and any other value writes
 * Boolean.FALSE directly.
 */
package app.settings;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import app.chat.DensityHelper;

public final class ItemClickAction implements Function0 {
    public final int $r8$classId;
    public final Function1 $tmp0;
    public final String $tmp1;
    public final MutableState $tmp2;

    public ItemClickAction(Function1 onSelect, String value, MutableState state, int classId) {
        this.$r8$classId = classId;
        this.$tmp0 = onSelect;
        this.$tmp1 = value;
        this.$tmp2 = state;
    }

    @Override // Function0
    public final Object invoke() {
        switch (this.$r8$classId) {
            case 0:
                // The callback runs before the flag is cleared, so if it throws, the flag keeps
                // its current value.
                this.$tmp0.invoke(this.$tmp1);
                DensityHelper.setStateFlag(this.$tmp2, false);
                return Unit.INSTANCE;
            case 1:
                this.$tmp0.invoke(this.$tmp1);
                DensityHelper.setStateFlag(this.$tmp2, false);
                return Unit.INSTANCE;
            case 2:
                this.$tmp0.invoke(this.$tmp1);
                DensityHelper.setStateFlagTwo(this.$tmp2, false);
                return Unit.INSTANCE;
            case 3:
                this.$tmp0.invoke(this.$tmp1);
                DensityHelper.setStateFlagTwo(this.$tmp2, false);
                return Unit.INSTANCE;
            case 4:
                this.$tmp0.invoke(this.$tmp1);
                DensityHelper.setStateFlagThree(this.$tmp2, false);
                return Unit.INSTANCE;
            case 5:
                this.$tmp0.invoke(this.$tmp1);
                DensityHelper.setStateFlagThree(this.$tmp2, false);
                return Unit.INSTANCE;
            default:
                this.$tmp0.invoke(this.$tmp1);
                // Fallback for every $r8$classId above 5 or below 0, which skips the DensityHelper
                // helpers entirely.
                this.$tmp2.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
        }
    }
}
