/*
 * Holds the suspended progress of ChatViewModel.abortSessionFor. When the awaited work completes,
 * invokeSuspend records the result, marks label, and calls abortSessionFor again, passing this
 * object and outer with null for the last two arguments.
 */
package app.chat;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;


/**
 * Continuation state for {@link ChatViewModel#abortSessionFor}.
 */
public final class ContinuationState extends ContinuationImpl {

    /** The ChatViewModel passed back to {@code abortSessionFor} on resume. */
    public final ChatViewModel outer;

    /** The result handed to {@link #invokeSuspend}, stored before re-entering {@code abortSessionFor}. */
    public Object result;

    /** Label; OR'd with {@code Integer.MIN_VALUE} on resume. */
    public int label;

    /**
     * owner and tag are public, mutable and left unset by the constructor, so they stay null until
     * written elsewhere.
     */
    public ChatViewModel owner;

    public String tag;

    public ContinuationState(ChatViewModel outer, Continuation continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return ChatViewModel.abortSessionFor(this, this.outer, null, null);
    }
}
