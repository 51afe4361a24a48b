/*
 * Paused progress of ProviderRegistry.fetchStatus, with a repository field kept across a pause.
 * invokeSuspend stores the resume value in result, sets label's sign bit to flag a resume, and
 * calls fetchStatus again with this object.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServiceStatusState extends ContinuationImpl {
   public ProviderRegistry repository;
   public Object result;
   public int label;
   public final ProviderRegistry service;

   public ServiceStatusState(ProviderRegistry service2, Continuation continuation) {
      super(continuation);
      this.service = service2;
   }

   @Override
   public final Object invokeSuspend(Object object) {
      this.result = object;
      this.label |= Integer.MIN_VALUE;
      return service.fetchStatus(this);
   }
}
