/*
 * Click handler that calls the captured navigate function with a fixed string chosen by variant: 0
 * passes "archive", 1 passes "schedules", and any other value passes an empty string; it always
 * returns Unit.
 */
package app.chat2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class NavigationClick implements Function0 {
   public final int variant;
   public final Function1 navigate;

   public NavigationClick(int variant, Function1 navigate) {
      this.variant = variant;
      this.navigate = navigate;
   }

   @Override
   public final Object invoke() {
      switch (this.variant) {
         case 0:
            this.navigate.invoke("archive");
            return Unit.INSTANCE;
         case 1:
            this.navigate.invoke("schedules");
            return Unit.INSTANCE;
         default:
            this.navigate.invoke("");
            return Unit.INSTANCE;
      }
   }
}
