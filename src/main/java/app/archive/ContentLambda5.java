/*
 * Replays a stored tag, content function and changed value into one of two titled composables.
 * Index 0 calls ChatScreenKt.SectionTitle, and any other value calls ArrayUtils2.TitledSection.
 * The index comes from the constructor's last argument, and changedArg is ignored in favour of the
 * stored changed value with its lowest bit set.
 */
package app.archive;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import app.chat.ui2.ChatScreenKt;
import androidx.compose.runtime.Composer;
import app.common.ComposerHelpers;
import app.util.ArrayUtils2;

public final class ContentLambda5 implements Function2 {

    public final int index;

    public final String tag;

    public final Function1 content;

    public final int changed;

    public ContentLambda5(String tag, Function1 content, int changed, int index) {
        super();
        this.index = index;
        this.tag = tag;
        this.content = content;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int index = this.index;
        Composer composer = (Composer) composerArg;

        int flags;
        switch (index) {
            case 0:
                flags = ComposerHelpers.updateChangedFlags(this.changed | 1);
                ChatScreenKt.SectionTitle(this.tag, this.content, composer, flags);
                break;
            default:
                flags = ComposerHelpers.updateChangedFlags(this.changed | 1);
                ArrayUtils2.TitledSection(this.tag, this.content, composer, flags);
                break;
        }

        return Unit.INSTANCE;
    }
}
