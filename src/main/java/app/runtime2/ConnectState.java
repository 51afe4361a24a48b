/*
 * Paused progress of ProviderRegistry.connect, with a registry and a name kept across a pause.
 * invokeSuspend stores the resume value, sets label's sign bit to flag a resume, and calls connect
 * again with this object.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConnectState extends ContinuationImpl {
   public Object result;
   public int label;
   public final ProviderRegistry client;
   public ProviderRegistry repository;
   public String name;

   public ConnectState(ProviderRegistry registry, Continuation continuation) {
      super(continuation);
      this.client = registry;
   }

   @Override
   public final Object invokeSuspend(Object object) {
      this.result = object;
      this.label |= Integer.MIN_VALUE;
      return client.connect(null, this);
   }
}
