/*
 * Carries a suspended AcpClient.newSession call. invokeSuspend stores the result, sets the sign
 * bit of label, and enters newSession again with two null arguments and itself as the
 * continuation.
 */
package app.acp;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Continuation subclass for newSession()
public final class LoadContinuation extends ContinuationImpl {
    public final AcpClient client;

    public LoadContinuation(AcpClient client, Continuation continuation) {
        super(continuation);
        this.client = client;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return client.newSession(null, null, this);
    }

    // Stored continuation state for resumption
    public AcpClient owner;
    public Object result;
    public int label;
}
