/*
 * Holds the loopback hosts that LoopbackReachable probes and a per-connect timeout of 300 ms.
 */
package app.runtime2;

import kotlin.collections.CollectionsKt;
import java.util.List;

public final class RuntimeLimits implements RuntimeCheck {
   public static final List LOOPBACK_HOSTS = CollectionsKt.listOf(new String[]{"", "::1"});
   public final int timeoutMillis;

   public RuntimeLimits() {
      this.timeoutMillis = 300;
   }
}
