/*
 * Resumes the static ReleaseResolver.resolveRelease, storing the resumed value in result and
 * setting the sign bit of label before calling it again; no owner object is held.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class NamedStartContinuation extends ContinuationImpl {
    public int label;
    public String L$0;
    public Object result;

    public NamedStartContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ReleaseResolver.resolveRelease(null, null, null, this);
    }
}
