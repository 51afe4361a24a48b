/*
 * Draws a title and a message with an action callback when called with a composer and an int.
 * Variant 0 uses ProcessFactory.statusMessage and any other variant uses
 * DocumentScreen.documentMessage, with the same arguments in the same order.
 */
package app.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.inbox.DocumentScreen;
import app.shared.ProcessFactory;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class StatusMessageContent implements Function2 {
    public final int variant;
    public final String title;
    public final String message;
    public final Function1 onAction;
    public final int flags;

    /**
     * flags comes first and variant second here, so swapping the two ints at a call site still
     * compiles but selects a different screen.
     */
    public StatusMessageContent(final int flags, final int variant, final Function1 onAction, final String title, final String message) {
        this.variant = variant;
        this.title = title;
        this.message = message;
        this.onAction = onAction;
        this.flags = flags;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final int variant = this.variant;
        // The int argument is cast to Integer and unboxed, so null or another type throws; its
        // value is ignored.
        final Composer composer = (Composer) o;
        ((Integer) o2).intValue();
        switch (variant) {
            case 0: {
                // Bit 0x1 is set before RecomposeScopeImplKt.updateChangedFlags, so flags 0 is sent as 1 and flags 6 as 7; the
                // default branch does the same.
                final int changedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x1);
                ProcessFactory.statusMessage(this.title, this.message, this.onAction, composer, changedFlags);
                return Unit.INSTANCE;
            }
            default: {
                final int changedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x1);
                DocumentScreen.documentMessage(this.title, this.message, this.onAction, composer, changedFlags);
                return Unit.INSTANCE;
            }
        }
    }
}
