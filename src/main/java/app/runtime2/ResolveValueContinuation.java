/*
 * Suspension state for ProviderHub.resolveValue that keeps label, result and the value string. A
 * resume records the incoming value, sets label's sign bit and re-enters resolveValue with itself.
 */
package app.runtime2;

public final class ResolveValueContinuation extends H3.c_2 {
    public int label;
    public Object result;
    public String value;
    public final ProviderHub owner;

    public ResolveValueContinuation(ProviderHub providerHub, F3.d_2 completion) {
        super(completion);
        this.owner = providerHub;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.resolveValue(null, this);
    }

}
