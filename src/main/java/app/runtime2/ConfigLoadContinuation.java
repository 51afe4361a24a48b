/*
 * Resumption object for ProcessManager.loadConfig, which takes six arguments plus a continuation.
 * On resume it records the incoming value in result, sets the sign bit of label to flag re-entry,
 * and calls loadConfig again with itself.
 */
package app.runtime2;

import kotlinx.serialization.json.JsonObject;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConfigLoadContinuation extends ContinuationImpl {
    public int label;
    public ProcessManager L$0;
    public ProcessManager L$1;
    public String L$2;
    public JsonObject L$3;
    public Object result;
    public final ProcessManager service;

    public ConfigLoadContinuation(ProcessManager processManager, Continuation continuation) {
        super(continuation);
        this.service = processManager;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.service.loadConfig(null, null, null, null, null, null, this);
    }
}
