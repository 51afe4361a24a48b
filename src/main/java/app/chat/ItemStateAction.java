/*
 * No-argument action built by one of two constructors, each of which fixes kind. Kind 0 sends a
 * new UrlTarget made from the state's String and the captured item's agentControlled value. Kind 1
 * sets the Boolean state to false and then sends the captured item unchanged.
 */
package app.chat;

import androidx.compose.runtime.MutableState;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import app.preview.UrlTarget;

public final class ItemStateAction implements Function0 {
    public final int kind;
    public final Function1 callback;
    public final UrlTarget item;
    public final MutableState state;

    public ItemStateAction(UrlTarget item, Function1 callback, MutableState triggerState, MutableState state) {
        this.kind = 0;
        this.item = item;
        this.callback = callback;
        this.state = state;
    }

    public ItemStateAction(Function1 callback, UrlTarget item, MutableState state) {
        this.kind = 1;
        this.callback = callback;
        this.item = item;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                UrlTarget item = this.item;
                // This test fails only when item is null; in that case NoWhenBranchMatchedException is thrown before the
                // callback runs.
                if (!(item instanceof UrlTarget)) {
                    throw new NoWhenBranchMatchedException();
                }
                UrlTarget bound = new UrlTarget(
                        (String)this.state.getValue(),
                        item.agentControlled
                );
                this.callback.invoke(bound);
                return Unit.INSTANCE;
            default:
                Boolean value2 = (Boolean)(Object)Boolean.FALSE;
                this.state.setValue(value2);
                this.callback.invoke(this.item);
                return Unit.INSTANCE;
        }
    }
}
