/*
 * Replays a stored content function, modifier and changed value into one of two composables. Index
 * 0 selects ChatScreenKt.ArchiveEmptyState, and any other index selects ArrayUtils2.ContentItem.
 * The changedArg given to invoke is ignored; the flags always come from the stored value.
 */
package app.archive;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import app.chat.ui2.ChatScreenKt;
import androidx.compose.runtime.Composer;
import app.common.ComposerHelpers;
import app.ui.Modifier;
import app.util.ArrayUtils2;

public final class ContentLambda2 implements Function2 {

    public final int index;

    public final Function0 content;

    public final Modifier modifier;

    public final int changed;

    public ContentLambda2(Function0 function0, Modifier modifier, int changed, int index) {
        super();
        this.index = index;
        this.content = function0;
        this.modifier = modifier;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int index = this.index;
        Composer composer = (Composer) composerArg;

        int flags;
        switch (index) {
            case 0:
                // Both branches set the lowest bit before calling updateChangedFlags, so a stored
                // changed of 4 is passed in as 5.
                flags = ComposerHelpers.updateChangedFlags(this.changed | 1);
                ChatScreenKt.ArchiveEmptyState(this.content, this.modifier, composer, flags);
                break;
            default:
                flags = ComposerHelpers.updateChangedFlags(this.changed | 1);
                ArrayUtils2.ContentItem(this.content, this.modifier, composer, flags);
                break;
        }

        return Unit.INSTANCE;
    }
}
