/*
 * Lets ProviderHub.connectMcpServer resume after a suspension: invokeSuspend saves the resumed
 * value in result, sets the sign bit of label as the re-entry flag, and calls connectMcpServer
 * again with itself.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class McpConnectContinuation extends ContinuationImpl {
    public int label;
    public String L$0;
    public Object result;
    public final ProviderHub this$0;

    public McpConnectContinuation(ProviderHub providerHub, Continuation continuation) {
        super(continuation);
        this.this$0 = providerHub;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.connectMcpServer(null, this);
    }
}
