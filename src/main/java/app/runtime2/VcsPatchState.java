/*
 * Paused progress of ProviderHub.vcsDiff, with a patch id, file name and directory kept across a
 * pause. invokeSuspend stores the resume value in result, sets label's sign bit to flag a resume,
 * and calls vcsDiff again with this object.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class VcsPatchState extends ContinuationImpl {
   public Object result;
   public Integer patchId;
   public String fileName;
   public String directory;
   public int label;
   public final ProviderHub vcsService;

   public VcsPatchState(ProviderHub provider, Continuation continuation) {
      super(continuation);
      this.vcsService = provider;
   }

   @Override
   public final Object invokeSuspend(Object object) {
      this.result = object;
      this.label |= Integer.MIN_VALUE;
      return vcsService.vcsDiff(null, null, null, this);
   }
}
