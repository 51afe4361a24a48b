/*
 * Continuation for ProcessManager.readJson; on resume it keeps the value in result, sets the sign
 * bit of label to mark the re-entry, and calls readJson again with this object.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class JsonContinuation extends ContinuationImpl {
    public int label;
    public ProcessManager L$0;
    public String L$1;
    public Object result;
    public final ProcessManager service;

    public JsonContinuation(ProcessManager processManager, Continuation continuation) {
        super(continuation);
        this.service = processManager;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.service.readJson(null, this);
    }
}
