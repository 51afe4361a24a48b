/*
 * Resolves a provider name and model name through ClaudeCodeProvider's storageLayout inside a
 * coroutine. create copies the provider and both names into a fresh instance for each start, and
 * invoke builds that instance and returns what its body produces. The body checks the incoming
 * result and returns resolve's answer directly, without suspending.
 */
package app.runtime2;

import app.chat.ChatUtilsKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ProviderCall extends SuspendLambda implements Function2<Object, Object, Object> {
   public final ClaudeCodeProvider registry;
   public final String providerName;
   public final String modelName;

   public ProviderCall(ClaudeCodeProvider catalog, String provider, String model, Continuation continuation) {
      super(2, continuation);
      this.registry = catalog;
      this.providerName = provider;
      this.modelName = model;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      String str = this.providerName;
      String str2 = this.modelName;
      return new ProviderCall(this.registry, str, str2, continuation);
   }

   @Override
   public final Object invoke(Object coroutineScope, Object continuation) {
      return ((ProviderCall)this.create((CoroutineScope)coroutineScope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object object) {
      CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
      ChatUtilsKt.throwIfFailed(object);
      // Whatever resolve returns becomes the coroutine's value. Anything it throws leaves through
      // invoke to whoever launched this body.
      return registry.storageLayout.resolve(providerName, modelName);
   }
}
