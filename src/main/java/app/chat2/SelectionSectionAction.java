/*
 * Restart lambda that Compose invokes to recompose AppSupport.SelectionList. It captures ten list
 * arguments plus a changed-flag word and a variant. On each call it forwards the arguments in
 * constructor order together with the supplied composer. The variant is stored, but invoke never
 * reads it.
 */
package app.chat2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.shared.AppSupport;
import java.util.List;
import java.util.Set;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/** Restart lambda that recomposes the selection list with its captured arguments. */
public final class SelectionSectionAction implements Function2 {

    public final int variant;

    public final List items;

    public final String title;

    public final Set selectedKeys;

    public final boolean enabled;

    public final Set extraKeys;

    public final Function1 onItemClick;

    public final Function1 onItemLongClick;

    public final Function1 onToggle;

    public final Function1 onConfirm;

    public final String placeholder;

    /**
     * Flag word fixed at construction; before each call it is ORed with 1 and passed through
     * updateChangedFlags.
     */
    public final int changedFlags;

    public SelectionSectionAction(
            List       items,
            String     title,
            Set        selectedKeys,
            boolean    enabled,
            Set        extraKeys,
            Function1  onItemClick,
            Function1  onItemLongClick,
            Function1  onToggle,
            Function1  onConfirm,
            String     placeholder,
            int        changedFlags,
            int        variant
    ) {
        this.variant         = variant;
        this.items           = items;
        this.title           = title;
        this.selectedKeys    = selectedKeys;
        this.enabled         = enabled;
        this.extraKeys       = extraKeys;
        this.onItemClick     = onItemClick;
        this.onItemLongClick = onItemLongClick;
        this.onToggle        = onToggle;
        this.onConfirm       = onConfirm;
        this.placeholder     = placeholder;
        this.changedFlags    = changedFlags;
    }

    /**
     * Only the first argument is used, cast to Composer. The second is ignored in favour of the
     * captured changedFlags, so each restart reuses the same flags.
     */
    @Override
    public Unit invoke(
            Object composer,
            Object changed
    ) {
        // Every variant recomposes the same section.
        int flags = RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1);
        // Arguments go out in constructor order. Adding a SelectionList parameter therefore needs
        // a new field, a new constructor parameter and a new slot in this call.
        AppSupport.SessionListSection(
                items,
                title,
                selectedKeys,
                enabled,
                extraKeys,
                onItemClick,
                onItemLongClick,
                onToggle,
                onConfirm,
                placeholder,
                (Composer) composer,
                flags,
                0
        );
        return Unit.INSTANCE;
    }

}
