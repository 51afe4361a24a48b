/*
 * Paused progress of ProviderHub.updateConfig, keeping a JsonObject config across a pause.
 * invokeSuspend stores the resume value in result, sets label's sign bit to flag a resume, and
 * calls updateConfig again with this object.
 */
package app.runtime2;

import kotlinx.serialization.json.JsonObject;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConfigUpdateState2 extends ContinuationImpl {
   public JsonObject config;
   public Object result;
   public int label;
   public final ProviderHub vcsService;

   public ConfigUpdateState2(ProviderHub provider, Continuation continuation) {
      super(continuation);
      this.vcsService = provider;
   }

   @Override
   public final Object invokeSuspend(Object object) {
      this.result = object;
      this.label |= Integer.MIN_VALUE;
      return vcsService.updateConfig(null, this);
   }
}
