/*
 * Resumes the static NsdRegistrar.checkAndRegister for the registrar held in store, saving the
 * resumed value in result and setting the sign bit of label before calling it again with this
 * object.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StepContinuation extends ContinuationImpl {
    public int I$0;
    public int label;
    public NsdRegistrar L$0;
    public Object result;
    public final NsdRegistrar store;

    public StepContinuation(NsdRegistrar nsdRegistrar, Continuation continuation) {
        super(continuation);
        this.store = nsdRegistrar;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return NsdRegistrar.checkAndRegister(this.store, this);
    }
}
