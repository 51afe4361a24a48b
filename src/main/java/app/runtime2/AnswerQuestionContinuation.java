/*
 * Suspension state for ProcessManager.answerQuestion, holding the manager, the token and the
 * PendingQuestion2 response between resumptions. A resume sets label's sign bit and re-enters
 * answerQuestion with itself.
 */
package app.runtime2;

public final class AnswerQuestionContinuation extends H3.c_2 {
    public ProcessManager manager;
    public int label;
    public PendingQuestion2 response;
    public Object result;
    public String token;
    public final ProcessManager owner;

    public AnswerQuestionContinuation(ProcessManager processManager, F3.d_2 completion) {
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
