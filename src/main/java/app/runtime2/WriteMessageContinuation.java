/*
 * Suspension state for JsonRpcClient.writeMessage that keeps the byte data, an i4.a_2 state and
 * the client. Resuming sets label's sign bit and calls writeMessage with itself.
 */
package app.runtime2;

public final class WriteMessageContinuation extends H3.c_2 {
    public JsonRpcClient store;
    public byte[] data;
    public int label;
    public final JsonRpcClient owner;
    public i4.a_2 state;
    public Object result;

    public WriteMessageContinuation(JsonRpcClient jsonRpcClient, F3.d_2 continuation) {
        super(continuation);
        this.owner = jsonRpcClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.writeMessage(null, this);
    }
}
