package app.runtime2;

import java.util.List;

public final class RuntimeLimits implements RuntimeCheck {
   public static final List LOOPBACK_HOSTS = B3.p_2.J0(new String[]{"", "::1"});
   public final int timeoutMillis;

   public RuntimeLimits() {
      this.timeoutMillis = 300;
   }
}
