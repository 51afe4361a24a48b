/*
 * Draws one of three AgentTreeScreenKt composables for a CommandBuilder when called with a
 * composer and an int. The variant picks which: 1 and 2 show ModePickerSheet, 3 and 4 show
 * ChangedFileList, and 0, 5 or any other value show realtimeListSection. Every branch passes flags
 * with bit 0x1 set through RecomposeScopeImplKt.updateChangedFlags.
 */
package app.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.ui2.AgentTreeScreenKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ProviderNavigationContent implements Function2 {
    public final int variant;
    public final CommandBuilder target;
    public final int flags;

    /**
     * variant is the last parameter, after flags; both are ints, so their order at call sites
     * decides which screen appears.
     */
    public ProviderNavigationContent(final CommandBuilder target, final int flags, final int variant) {
        this.variant = variant;
        this.target = target;
        this.flags = flags;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final int variant = this.variant;
        // The int argument must be a non-null Integer, but its value is unused.
        final Composer composer = (Composer) o;
        ((Integer) o2).intValue();
        switch (variant) {
            case 5: {
                AgentTreeScreenKt.realtimeListSection(this.target, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x1));
                return Unit.INSTANCE;
            }
            case 4: {
                AgentTreeScreenKt.ChangedFileList(this.target, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x1));
                return Unit.INSTANCE;
            }
            case 3: {
                AgentTreeScreenKt.ChangedFileList(this.target, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x1));
                return Unit.INSTANCE;
            }
            case 2: {
                AgentTreeScreenKt.ModePickerSheet(this.target, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x1));
                return Unit.INSTANCE;
            }
            case 1: {
                AgentTreeScreenKt.ModePickerSheet(this.target, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x1));
                return Unit.INSTANCE;
            }
            default: {
                AgentTreeScreenKt.realtimeListSection(this.target, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x1));
                return Unit.INSTANCE;
            }
        }
    }
}
