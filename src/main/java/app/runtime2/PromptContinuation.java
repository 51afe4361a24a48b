/*
 * Suspension state for AntigravityProvider.sendPrompt. It keeps the request, title, message,
 * token, attempt count, session record and provider across suspensions.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import com.dalvaro.andcode.core.api.PromptRequest;

public final class PromptContinuation extends ContinuationImpl {
    public int attempt;
    public AntigravityProvider link;
    public String message;
    public AntigravitySessionRecord state;
    public int label;
    public final AntigravityProvider owner;
    public Object result;
    public String title;
    public String token;
    public PromptRequest request;

    public PromptContinuation(AntigravityProvider antigravityProvider, Continuation completion) {
        super(completion);
        this.owner = antigravityProvider;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Before sendPrompt is re-entered, result holds the resumed value and label's sign bit is
        // set. Both leading arguments are null.
        return owner.sendPrompt(null, null, this);
    }
}
