/*
 * Suspension state for JsonRpcClient.sendRequest that keeps a Z3.s_2 entry, the timeoutMs value
 * and the client. Resuming sets label's sign bit and calls sendRequest with itself first.
 */
package app.runtime2;

public final class SendRequestContinuation extends H3.c_2 {
    public Z3.s_2 entry;
    public int label;
    public final JsonRpcClient owner;
    public Object result;
    public JsonRpcClient store;
    public long timeoutMs;

    public SendRequestContinuation(JsonRpcClient jsonRpcClient, F3.d_2 continuation) {
        super(continuation);
        this.owner = jsonRpcClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.sendRequest(this, null, null);
    }
}
