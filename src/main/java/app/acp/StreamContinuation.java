/*
 * Carries a suspended AcpClient.sendRequest call. On resumption it stores the result, sets the
 * sign bit of label, and enters sendRequest again; stream and offset keep a CompletableDeferred and a long
 * across the suspension.
 */
package app.acp;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.CompletableDeferred;

// Continuation subclass for sendRequest
public final class StreamContinuation extends ContinuationImpl {
    public final AcpClient client;

    public StreamContinuation(AcpClient client, Continuation continuation) {
        super(continuation);
        this.client = client;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return client.sendRequest(null, this);
    }

    // Stored continuation state for resumption
    public AcpClient owner;
    public Object result;
    public int label;
    public CompletableDeferred stream;
    public long offset;
}
