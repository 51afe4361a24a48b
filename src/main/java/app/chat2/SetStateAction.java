/*
 * Zero-argument callback that writes into the target state, choosing what to store from the
 * variant fixed at construction.
 */
package app.chat2;

import kotlin.collections.SetsKt;
import androidx.compose.runtime.MutableState;
import java.util.Set;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Sets the state to the session itself, or to a set holding the session's id. */
public final class SetStateAction implements Function0{

    public final int variant;

    public final DrawerRecentSession value;

    public final MutableState target;

    public SetStateAction(
            DrawerRecentSession   value,
            MutableState          target,
            int                   variant
    ) {
        this.variant = variant;
        this.value = value;
        this.target = target;
    }

    @Override
    public Unit invoke() {
        // Variant 0 stores the DrawerRecentSession object itself. Every other variant, for example
        // 1, stores the Set that SetsKt.setOf returns for the session's id, so the same state receives
        // a different type depending on the variant.
        switch (variant) {
            case 0:
                target.setValue(value);
                return Unit.INSTANCE;
            default: {
                Set set = SetsKt.setOf(value.id);
                target.setValue(set);
                return Unit.INSTANCE;
            }
        }
    }

}
