/*
 * Suspension state for SessionHolder.sessionDiff. When resumed, it stores the value in result,
 * sets label's sign bit and calls sessionDiff again with null for every argument except itself.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionDiffContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public SessionHolder store;
    public final SessionHolder owner;

    public SessionDiffContinuation(SessionHolder sessionHolder, Continuation completion) {
        super(completion);
        this.owner = sessionHolder;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.sessionDiff(null, null, null, this);
    }

}
