/*
 * Reads two held values and passes them to a two-argument action when invoked. Variant 0 reads
 * both as strings, trims them with StringUtils.trim, and passes the results. Any other variant
 * passes the first as a String and the second as a Float taken from a Number.
 */
package app.settings;

import androidx.compose.runtime.MutableState;
import app.util.StringUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class PairActionInvoker implements Function0 {
    public final int variant;
    public final Function2 action;
    public final MutableState first;
    public final MutableState second;

    public PairActionInvoker(final Function2 action, final MutableState first, final MutableState second, final int variant) {
        this.variant = variant;
        this.action = action;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0: {
                // Both values are read when invoked, not when constructed, so the action sees
                // whatever first and second hold at that moment; a value that is not a String
                // fails the cast.
                final String s = StringUtils.trim((String) this.first.getValue()).toString();
                final String s2 = StringUtils.trim((String) this.second.getValue()).toString();
                this.action.invoke(s, s2);
                return Unit.INSTANCE;
            }
            default: {
                final String value = (String) this.first.getValue();
                // Any Number is accepted and narrowed with floatValue, so an Integer 3 reaches the
                // action as 3.0f.
                final Float f = ((Number) this.second.getValue()).floatValue();
                this.action.invoke(value, f);
                return Unit.INSTANCE;
            }
        }
    }
}
