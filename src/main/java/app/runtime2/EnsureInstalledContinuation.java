/*
 * Suspension state for the static LocalRuntimeManager.ensureInstalled. Besides label and result,
 * it holds the connector and two LocalRuntimeManager references.
 */
package app.runtime2;

import app.compose.MangledComposablesKt;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EnsureInstalledContinuation extends ContinuationImpl {
    public LocalRuntimeManager bootstrap;
    public AdbConnector connector;
    public int label;
    public LocalRuntimeManager runtime;
    public Object result;
    public final LocalRuntimeManager owner;

    public EnsureInstalledContinuation(LocalRuntimeManager bootstrap, Continuation completion) {
        super(completion);
        this.owner = bootstrap;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object ensureInstalled = LocalRuntimeManager.ensureInstalled(owner, this);
        // A COROUTINE_SUSPENDED marker passes straight through. Any other outcome is wrapped in a
        // new Result before it is returned.
        if (ensureInstalled == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return ensureInstalled;
        }
        return MangledComposablesKt.boxResult(ensureInstalled);
    }
}
