/*
 * Deferred call that, when invoked with a composer, forwards the captured label resource, icon
 * resource and click callback to AgentTreeScreenKt.drawerInboxItem.
 */
package app.chat2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.ui2.AgentTreeScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ScheduleIconButton implements Function2 {

  public final int labelRes;

  public final int iconRes;

  public final Function0<Unit> onClick;

  public final int flags;

  public ScheduleIconButton(
          final int labelRes, final int iconRes, final Function0<Unit> onClick, final int flags) {
    this.labelRes = labelRes;
    this.iconRes = iconRes;
    this.onClick = onClick;
    this.flags = flags;
  }

  @Override
  public final Object invoke(Object composerArg, Object changed) {
    Composer composer = (Composer) composerArg;
    ((Integer) changed).intValue();
    // Bit 0 is set on the stored flags before RecomposeScopeImplKt.updateChangedFlags receives them; for example flags 6 become
    // 7, while flags that are already odd stay the same.
    int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
    AgentTreeScreenKt.drawerInboxItem(this.labelRes, this.iconRes, this.onClick, composer, updatedFlags);
    return Unit.INSTANCE;
  }

}
