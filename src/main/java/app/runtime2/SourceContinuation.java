/*
 * Continuation for ProcessManager.connect: when resumed it stores the incoming value in result,
 * marks label with the sign bit as a re-entry, and calls connect again with this object.
 */
package app.runtime2;

import kotlinx.coroutines.channels.ChannelSegment;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SourceContinuation extends ContinuationImpl {
    public int label;
    public ProcessManager L$0;
    public ChannelSegment L$1;
    public Object result;
    public final ProcessManager service;

    public SourceContinuation(ProcessManager processManager, Continuation continuation) {
        super(continuation);
        this.service = processManager;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.service.connect(this);
    }
}
