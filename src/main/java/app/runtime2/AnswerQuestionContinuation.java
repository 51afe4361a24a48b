/*
 * Suspension state for ProcessManager.answerQuestion, holding the manager, the token and the
 * PendingQuestion2 response between resumptions. A resume sets label's sign bit and re-enters
 * answerQuestion with itself.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AnswerQuestionContinuation extends ContinuationImpl {
    public ProcessManager manager;
    public int label;
    public PendingQuestion2 response;
    public Object result;
    public String token;
    public final ProcessManager owner;

    public AnswerQuestionContinuation(ProcessManager processManager, Continuation completion) {
        super(completion);
        this.owner = processManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.answerQuestion(null, this);
    }

}
