/*
 * Captures a suspended FrameClock.withFrame call. On resumption, invokeSuspend saves the result,
 * sets the sign bit of label to mark the resume, and calls withFrame again with 0.0F and itself as
 * the continuation.
 */
package app.acp.session;

// Continuation subclass for FrameClock.withFrame()
public final class DelayContinuation extends H3.ContinuationImpl {
    public final FrameClock clock;

    public DelayContinuation(FrameClock clock, F3.Continuation continuation) {
        super(continuation);
        this.clock = clock;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return clock.withFrame(0.0F, this);
    }

    // Stored continuation state for resumption
    public FrameClock owner;
    public Object result;
    public int label;
}
