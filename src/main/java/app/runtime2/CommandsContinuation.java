/*
 * Suspension state for ProviderHub.commands with only label and result. A resume sets label's sign
 * bit and calls commands with itself.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CommandsContinuation extends ContinuationImpl {
    public int label;
    public final ProviderHub owner;
    public Object result;

    public CommandsContinuation(ProviderHub providerHub, Continuation completion) {
        super(completion);
        this.owner = providerHub;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.commands(this);
    }

}
