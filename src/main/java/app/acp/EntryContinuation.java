/*
 * Carries a suspended AcpClient.initialize call. invokeSuspend stores the result, sets the sign
 * bit of label, and enters initialize again with a null argument and itself as the continuation.
 */
package app.acp;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Continuation subclass for initialize()
public final class EntryContinuation extends ContinuationImpl {
    public final AcpClient client;

    public EntryContinuation(AcpClient client, Continuation continuation) {
        super(continuation);
        this.client = client;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return client.initialize(null, this);
    }

    // Stored continuation state for resumption
    public AcpClient owner;
    public Object result;
    public int label;
}
