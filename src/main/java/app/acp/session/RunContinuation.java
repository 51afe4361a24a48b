/*
 * Holds the suspended state of PendingEvent.run so the call can be entered again after a
 * suspension. invokeSuspend stores the delivered result, sets the sign bit of resultFlags, and
 * calls run again with this object as its continuation.
 */
package app.acp.session;

// Continuation subclass for PendingEvent.run()
public final class RunContinuation extends H3.ContinuationImpl {
    public final PendingEvent event;

    public RunContinuation(PendingEvent event, F3.Continuation continuation) {
        super(continuation);
        this.event = event;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resultValue = result;
        this.resultFlags |= Integer.MIN_VALUE;
        // Only this object carries state into the call; the other two arguments are null.
        return PendingEvent.run(event, null, null, this);
    }

    // Stored continuation state for resumption
    public Object result;
    public Y0.i_2 bounds;
    public int step;
    public PendingEvent owner;
    public int index;
    public Object resultValue;
    public int resultFlags;
}
