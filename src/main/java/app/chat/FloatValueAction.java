/*
 * No-argument action returning a float based on the captured amount. Kind 0 returns the amount
 * unchanged; any other kind returns it divided by 100, so 50 becomes 0.5.
 */
package app.chat;

import kotlin.jvm.functions.Function0;


public final class FloatValueAction implements Function0 {
    public final int kind;
    public final float amount;

    public FloatValueAction(int kind, float amount) {
        this.kind = kind;
        this.amount = amount;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return Float.valueOf(this.amount);
            default:
                return this.amount / 100.0F;
        }
    }
}
