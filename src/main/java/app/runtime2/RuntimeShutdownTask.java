/*
 * A Function0 whose behaviour is chosen by mode. Mode 0 posts a ServiceStopTask for the service
 * and start id onto the main thread and returns Unit. Any other mode returns whether that start id
 * is still the service's current run and no stop has been requested.
 */
package app.runtime2;

import android.os.Handler;
import android.os.Looper;

import com.dalvaro.andcode.runtime.local.LocalRuntimeService;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RuntimeShutdownTask implements Function0 {
   public final int mode;
   public final LocalRuntimeService service;
   public final long startId;

   public RuntimeShutdownTask(LocalRuntimeService service, long startId, int mode) {
      this.mode = mode;
      this.service = service;
      this.startId = startId;
   }

   @Override
   public final Object invoke() {
      Object result;
      switch(this.mode) {
      case 0:
         (new Handler(Looper.getMainLooper())).post(new ServiceStopTask(this.service, this.startId));
         result = Unit.INSTANCE;
         break;
      default:
         LocalRuntimeService runtimeService = this.service;
         long expectedStartId = this.startId;
         boolean isCurrent;
         // Both fields are read under the service's lock, so stopRequested and currentStartId are
         // checked as one consistent pair.
         synchronized (runtimeService.lock) {
            isCurrent = !runtimeService.stopRequested && runtimeService.currentStartId.get() == expectedStartId;
         }
         result = isCurrent;
      }

      return result;
   }
}
