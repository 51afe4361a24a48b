/*
 * Runs store.storage.lookup for one provider name inside a coroutine and returns its result.
 * create builds a fresh instance with the same store and name for each start, and invoke creates
 * that instance and returns what its body produces. The body checks the incoming result and never
 * suspends.
 */
package app.runtime2;

import app.chat.ChatUtilsKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ProviderLookup extends SuspendLambda implements Function2<Object, Object, Object> {
   public final AntigravityProvider store;
   public final String providerName;

   public ProviderLookup(AntigravityProvider storage, String key, Continuation continuation) {
      super(2, continuation);
      this.store = storage;
      this.providerName = key;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      String str = this.providerName;
      return new ProviderLookup(this.store, str, continuation);
   }

   @Override
   public final Object invoke(Object coroutineScope, Object continuation) {
      return ((ProviderLookup)this.create((CoroutineScope)coroutineScope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object object) {
      CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
      ChatUtilsKt.throwIfFailed(object);
      // The lookup result is returned unchanged as the coroutine's value, including a null if
      // lookup gives one.
      return store.storage.lookup(providerName);
   }
}
