/*
 * No-argument action that reports a chosen question option to a three-argument callback, then
 * returns Unit. It passes the request id from the PendingQuestionUi, the option's index boxed as
 * an Integer, and the option's label.
 */
package app.chat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import com.dalvaro.andcode.core.api.QuestionOption;

public final class QuestionOptionAction implements Function0 {
    public final int kind;
    public final Function3 callback;
    public final PendingQuestionUi holder;
    public final int index;
    public final QuestionOption option;

    public QuestionOptionAction(Function3 cb, PendingQuestionUi value, int i, QuestionOption opt, int k) {
        this.kind = k;
        this.callback = cb;
        this.holder = value;
        this.index = i;
        this.option = opt;
    }

    @Override
    public final Object invoke() {
        String id = this.holder.getRequest().getId();
        // index is sent exactly as given at construction; no bounds check happens here.
        Integer indexVal = this.index;
        String label = this.option.getLabel();
        this.callback.invoke(id, indexVal, label);
        return Unit.INSTANCE;
    }
}
