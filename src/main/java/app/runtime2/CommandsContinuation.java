/*
 * Suspension state for ProviderHub.commands with only label and result. A resume sets label's sign
 * bit and calls commands with itself.
 */
package app.runtime2;

public final class CommandsContinuation extends H3.c_2 {
    public int label;
    public final ProviderHub owner;
    public Object result;

    public CommandsContinuation(ProviderHub providerHub, F3.d_2 completion) {
        super(completion);
        this.owner = providerHub;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.commands(this);
    }

}
