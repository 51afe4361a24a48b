/*
 * Captures the arguments of one of two composables and replays them when invoked. The
 * ArchiveUiState constructor sets index 0, and invoke then calls
 * ChatScreenKt.ArchivedSessionsScreen. The ProviderAuthDialogState constructor sets index 1, and
 * invoke then calls AppSupport.AuthMethodScreen. Both paths ignore changedArg and pass the stored
 * changed value, with its lowest bit set, through updateChangedFlags.
 */
package app.archive;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import app.chat.ui2.ChatScreenKt;
import androidx.compose.runtime.Composer;
import app.common.ComposerHelpers;
import app.settings.ProviderAuthDialogState;
import app.shared.AppSupport;

public final class ContentLambda3 implements Function2 {

    public final int index;

    /**
     * Holds an ArchiveUiState when index is 0 and a ProviderAuthDialogState when index is 1.
     * Invoke casts according to index, not by checking the runtime type.
     */
    public final Object owner;

    public final Function1 titleContent;

    public final Function1 subtitleContent;

    public final Function0 primaryAction;

    public final Function1 leadingContent;

    public final Function1 trailingContent;

    public final Function0 secondaryAction;

    /**
     * Cast to Function0 on the archive path and to Function2 on the auth path, matching what each
     * constructor received.
     */
    public final Function contentLambda;

    public final int changed;

    /**
     * The parameter order mirrors ArchivedSessionsScreen's argument order, so each value goes back
     * out in the position it came in.
     */
    public ContentLambda3(
            ArchiveUiState owner, Function1 titleContent, Function1 subtitleContent,
            Function1 leadingContent, Function1 trailingContent, Function0 primaryAction,
            Function0 secondaryAction, Function0 contentLambda, int i
    ) {
        // The index is fixed by the constructor rather than passed in, so the choice of
        // constructor alone decides which composable invoke calls.
        this.index = 0;
        this.owner = owner;
        this.titleContent = titleContent;
        this.subtitleContent = subtitleContent;
        this.leadingContent = leadingContent;
        this.trailingContent = trailingContent;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
        this.contentLambda = contentLambda;
        this.changed = i;
    }

    /**
     * Parameters follow AuthMethodScreen's argument order, with the content lambda third, and
     * invoke passes them back in that same order.
     */
    public ContentLambda3(
            ProviderAuthDialogState owner,
            Function1 titleContent,
            Function2 contentLambda,
            Function1 subtitleContent,
            Function0 primaryAction,
            Function1 leadingContent,
            Function1 trailingContent,
            Function0 secondaryAction, int changed
    ) {
        this.index = 1;
        this.owner = owner;
        this.titleContent = titleContent;
        this.contentLambda = contentLambda;
        this.subtitleContent = subtitleContent;
        this.primaryAction = primaryAction;
        this.leadingContent = leadingContent;
        this.trailingContent = trailingContent;
        this.secondaryAction = secondaryAction;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.index) {
            case 0: {
                Composer composer = (Composer) composerArg;
                int flags = ComposerHelpers.updateChangedFlags(this.changed | 1);
                ChatScreenKt.ArchivedSessionsScreen(
                        (ArchiveUiState) this.owner, titleContent, subtitleContent,
                        leadingContent, trailingContent, primaryAction, secondaryAction,
                        (Function0) contentLambda, composer, flags
                );
                return Unit.INSTANCE;
            }
            // Any index other than 0 takes the auth path; only the second constructor sets such a
            // value.
            default: {
                Composer composer = (Composer) composerArg;
                int flags = ComposerHelpers.updateChangedFlags(this.changed | 1);
                AppSupport.AuthMethodScreen(
                        (ProviderAuthDialogState) this.owner,
                        titleContent,
                        (Function2) contentLambda,
                        subtitleContent, primaryAction, leadingContent, trailingContent,
                        secondaryAction,
                        composer, flags
                );
                return Unit.INSTANCE;
            }
        }
    }
}
