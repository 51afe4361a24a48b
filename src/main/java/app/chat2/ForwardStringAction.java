/*
 * Zero-argument callback that forwards either a recent session or its id to a one-argument
 * callback.
 */
package app.chat2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** Passes the session, or its id, to the callback. */
public final class ForwardStringAction implements Function0{

    public final int variant;

    public final Function1 action;

    public final DrawerRecentSession source;

    public ForwardStringAction(
            Function1                action,
            DrawerRecentSession      source,
            int                      variant
    ) {
        this.variant = variant;
        this.action = action;
        this.source = source;
    }

    @Override
    public Unit invoke() {
        // Only variant 2 passes the DrawerRecentSession itself. Any other value, including 0 and
        // 1, passes its id field, so a callback shared between variants must accept both types.
        switch (variant) {
            case 2:
                action.invoke(source);
                return Unit.INSTANCE;
            default: {
                var id = source.id;
                action.invoke(id);
                return Unit.INSTANCE;
            }
        }
    }

}
