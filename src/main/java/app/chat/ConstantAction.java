/*
 * No-argument action with two shared instances: UNIT returns Unit and NULL_ACTION returns null.
 * Any kind other than 0 behaves like NULL_ACTION.
 */
package app.chat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;


public final class ConstantAction implements Function0 {
    public final int kind;

    public ConstantAction(int kind) {
        this.kind = kind;
    }

    public static final ConstantAction UNIT = new ConstantAction(0);
    public static final ConstantAction NULL_ACTION = new ConstantAction(1);

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return Unit.INSTANCE;
            default:
                return null;
        }
    }
}
