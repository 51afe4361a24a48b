/*
 * Keeps the state of a suspended ProcessFactory.fetchCatalog call between resumptions. It records
 * the resumed value, sets the sign bit of label, and re-enters fetchCatalog with null and itself.
 * The catalog field can hold an ActiveChatSession across the suspension.
 */
package app.settings;

import app.session.ActiveChatSession;
import app.shared.ProcessFactory;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CatalogFetchContinuation extends ContinuationImpl {
    public ActiveChatSession catalog;
    public Object result;
    public int label;

    public CatalogFetchContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ProcessFactory.fetchCatalog(null, this);
    }
}
