/*
 * Carries a suspended AcpClient.sendRequest call. On resumption it stores the result, sets the
 * sign bit of label, and enters sendRequest again; stream and offset keep a Z3.r_2 and a long
 * across the suspension.
 */
package app.acp;

// Continuation subclass for sendRequest
public final class StreamContinuation extends H3.ContinuationImpl {
    public final AcpClient client;

    public StreamContinuation(AcpClient client, F3.Continuation continuation) {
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
    public Z3.r_2 stream;
    public long offset;
}
