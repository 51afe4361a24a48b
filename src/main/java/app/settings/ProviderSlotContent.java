/*
 * Stores a title, a content function, a composable provider and flags so that a titled section can
 * be drawn later through a two-argument function taking a composer and an int. The two
 * constructors differ only in parameter order, and that order selects the variant. Provider-first
 * selects DensityHelper.titledSection, and title-first selects AgentScreens.TitledSection.
 */
package app.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.chat.DensityHelper;
import app.inbox.AgentScreens;
import app.ui.ComposableContent;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ProviderSlotContent implements Function2 {
    public final Function0 content;
    public final int flags;
    public final String title;
    public final Function2 provider;
    /**
     * Only the constructors set this, to 1 or 0; invoke treats any value other than 1 like 0.
     */
    public final int variant;

    public ProviderSlotContent(final ComposableContent provider, final String title, final Function0 content, final int flags) {
        this.variant = 1;
        this.provider = provider;
        this.title = title;
        this.content = content;
        this.flags = flags;
    }

    public ProviderSlotContent(final String title, final Function0 content, final ComposableContent provider, final int flags) {
        this.variant = 0;
        this.title = title;
        this.content = content;
        this.provider = provider;
        this.flags = flags;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final int variant = this.variant;
        // The int argument must be a non-null Integer, but its value is unused.
        final Composer composer = (Composer) o;
        ((Integer) o2).getClass();
        switch (variant) {
            case 1: {
                // Both branches pass flags with bit 0x1 set through RecomposeScopeImplKt.updateChangedFlags, then the same
                // content, composer, provider and title; for example, flags 2 is sent as 3.
                DensityHelper.titledSection(RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x1), this.content, composer, (ComposableContent) this.provider, this.title);
                return Unit.INSTANCE;
            }
            default: {
                final int changedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x1);
                final ComposableContent provider = (ComposableContent) this.provider;
                final String title = this.title;
                AgentScreens.TitledSection(changedFlags, this.content, composer, provider, title);
                return Unit.INSTANCE;
            }
        }
    }
}
