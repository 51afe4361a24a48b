/*
 * Suspension state for JsonRpcClient.writeMessage that keeps the byte data, an Mutex state and
 * the client. Resuming sets label's sign bit and calls writeMessage with itself.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class WriteMessageContinuation extends ContinuationImpl {
    public JsonRpcClient store;
    public byte[] data;
    public int label;
    public final JsonRpcClient owner;
    public Mutex state;
    public Object result;

    public WriteMessageContinuation(JsonRpcClient jsonRpcClient, Continuation continuation) {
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
