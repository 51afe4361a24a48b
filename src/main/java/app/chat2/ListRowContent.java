/*
 * Deferred call that, when invoked with a composer, forwards the captured item, label, timestamp
 * and tap callback to AgentTreeScreenKt.actionItem along with two flag words.
 */
package app.chat2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.graphics.vector.ImageVector;
import app.ui2.AgentTreeScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ListRowContent implements Function2 {

  public final ImageVector item;

  public final String label;

  public final long timestamp;

  public final Function0<Unit> onTap;

  public final int flagsA;

  public final int flagsB;

  public ListRowContent(final ImageVector item, final String label, final long timestamp, final Function0<Unit> onTap, final int flagsA, final int flagsB) {
    this.item = item;
    this.label = label;
    this.timestamp = timestamp;
    this.onTap = onTap;
    this.flagsA = flagsA;
    this.flagsB = flagsB;
  }

  @Override
  public final Object invoke(Object composerArg, Object changed) {
    Composer composer = (Composer) composerArg;
    ((Integer) changed).intValue();
    // Only flagsA gets bit 0 set before RecomposeScopeImplKt.updateChangedFlags, while flagsB is passed through unchanged; for
    // example, flagsA 4 becomes 5 while flagsB 4 stays 4.
    int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flagsA | 1);
    AgentTreeScreenKt.actionItem(this.item, this.label, this.timestamp, this.onTap, composer, updatedFlags, this.flagsB);
    return Unit.INSTANCE;
  }

}
