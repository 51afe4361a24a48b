/*
 * Pairs an int index with a CustomProviderDialogState inside a three-argument suspend lambda that
 * completes immediately. invoke unboxes the first argument from any Number, stores both values on
 * a fresh instance created with arity 3, and runs invokeSuspend. invokeSuspend returns a kotlin
 * Pair of the boxed index and the state.
 */
package app.settings;

import app.chat.ChatUtilsKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;

public final class IndexedSourceResult extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    public int index;
    public CustomProviderDialogState source;

    /**
     * The caller supplies the arity here, while invoke always builds its working copy with 3: two
     * values plus the continuation.
     */
    public IndexedSourceResult(final int n, final Continuation continuation) {
        super(n, continuation);
    }

    @Override
    public final Object invoke(final Object o, final Object o2, final Object o3) {
        // Any Number is accepted and narrowed by intValue, so a Double 3.9 becomes index 3.
        final int intValue = ((Number) o).intValue();
        final CustomProviderDialogState customProviderDialogState = (CustomProviderDialogState) o2;
        final Continuation continuation = (Continuation) o3;
        final IndexedSourceResult indexedSourceResult = new IndexedSourceResult(3, continuation);
        indexedSourceResult.index = intValue;
        indexedSourceResult.source = customProviderDialogState;
        return indexedSourceResult.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object lastResult) {
        final CoroutineSingletons coroutine_SUSPENDED = CoroutineSingletons.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(lastResult);
        final int index = this.index;
        final CustomProviderDialogState source = this.source;
        // The index is boxed again so the Pair holds an object; the state is passed on exactly as
        // received, null included.
        final Integer boxedIndex = new Integer(index);
        return new Pair(boxedIndex, source);
    }
}
