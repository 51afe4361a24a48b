/*
 * Paused progress of ProviderHub.vcsInfo, with a path kept across a pause. invokeSuspend stores
 * the resume value in result, sets label's sign bit to flag a resume, and calls vcsInfo again with
 * this object.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class VcsInfoState extends ContinuationImpl {
   public String path;
   public Object result;
   public int label;
   public final ProviderHub vcsService;

   public VcsInfoState(ProviderHub provider, Continuation continuation) {
      super(continuation);
      this.vcsService = provider;
   }

   @Override
   public final Object invokeSuspend(Object object) {
      this.result = object;
      this.label |= Integer.MIN_VALUE;
      return vcsService.vcsInfo(null, this);
   }
}
