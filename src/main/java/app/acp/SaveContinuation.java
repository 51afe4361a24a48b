/*
 * Carries a suspended AcpClient.loadSession call. invokeSuspend stores the result, sets the sign
 * bit of label, and enters loadSession again with two null arguments and itself as the
 * continuation.
 */
package app.acp;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Continuation subclass for loadSession()
public final class SaveContinuation extends ContinuationImpl {
    public final AcpClient client;

    public SaveContinuation(AcpClient client, Continuation continuation) {
        super(continuation);
        this.client = client;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return client.loadSession(null, null, this);
    }

    // Stored continuation state for resumption
    public AcpClient owner;
    public Object result;
    public int label;
}
