/*
 * Paused progress of ApiClientConfig.fetchModels, with fields for the options map, the transform
 * and block functions, a provider id, file, name, timeout, a value and a MutexImpl held across a
 * pause. invokeSuspend stores the resume value in result, sets label's sign bit to flag a resume,
 * and calls fetchModels again with this object.
 */
package app.runtime2;

import kotlinx.coroutines.sync.MutexImpl;
import kotlin.jvm.functions.Function1;
import java.io.File;
import java.util.Map;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

public final class ModelFetchState extends ContinuationImpl {
   public Map options;
   public Function1 transform;
   public Object result;
   public Function2 block;
   public String providerId;
   public Object value;
   public File file;
   public MutexImpl segment;
   public String name;
   public Long timeout;
   public int label;
   public final ApiClientConfig fetcher;

   public ModelFetchState(ApiClientConfig fetcher2, Continuation continuation) {
      super(continuation);
      this.fetcher = fetcher2;
   }

   @Override
   public final Object invokeSuspend(Object object) {
      this.result = object;
      this.label |= Integer.MIN_VALUE;
      return fetcher.fetchModels(null, null, null, null, null, null, null, this);
   }
}
