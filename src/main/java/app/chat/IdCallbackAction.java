/*
 * No-argument action that reads the id of the request held by a PendingQuestionUi at call time and
 * passes it to a one-argument callback, returning Unit.
 */
package app.chat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;


public final class IdCallbackAction implements Function0 {
    public final int kind;
    public final PendingQuestionUi holder;
    public final Function1 callback;

    public IdCallbackAction(Function1 cb, PendingQuestionUi value, int kind) {
        this.kind = kind;
        this.callback = cb;
        this.holder = value;
    }

    @Override
    public final Object invoke() {
        String id = this.holder.getRequest().getId();
        this.callback.invoke(id);
        return Unit.INSTANCE;
    }
}
