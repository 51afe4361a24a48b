/*
 * Keeps the state of a suspended DensityHelper.waitForStage call. On resume it stores the result,
 * sets the sign bit of label, and calls waitForStage again with 0, 0L, null and itself. Its fields
 * carry values across each suspension.
 */
package app.settings;

import app.chat.DensityHelper;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;

public final class CatalogContinuation extends ContinuationImpl {
    public long delayMillis;
    public Function0 block;
    public int attempt;
    public int count;
    public Object result;
    public int label;

    public CatalogContinuation(final Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // OR-ing Integer.MIN_VALUE sets only the top bit and keeps the lower 31 bits, so a label
        // of 1 becomes 0x80000001.
        this.label |= Integer.MIN_VALUE;
        return DensityHelper.waitForStage(0, 0L, null, this);
    }
}
