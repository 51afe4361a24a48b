/*
 * Suspension state for JsonRpcClient.sendRequest that keeps a CompletableDeferred entry, the timeoutMs value
 * and the client. Resuming sets label's sign bit and calls sendRequest with itself first.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.CompletableDeferred;

public final class SendRequestContinuation extends ContinuationImpl {
    public CompletableDeferred entry;
    public int label;
    public final JsonRpcClient owner;
    public Object result;
    public JsonRpcClient store;
    public long timeoutMs;

    public SendRequestContinuation(JsonRpcClient jsonRpcClient, Continuation continuation) {
        super(continuation);
        this.owner = jsonRpcClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.sendRequest(null, null, this);
    }
}
