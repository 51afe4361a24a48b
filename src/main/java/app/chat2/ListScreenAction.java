/*
 * Restart lambda that Compose invokes to recompose AppSupport.HomeScreen with the arguments
 * captured at construction. invoke forwards the first twenty-seven captured values in constructor
 * order, followed by the composer and three changed-flag words. A change to HomeScreen's
 * parameters must be mirrored in the fields, the constructor and the call. Otherwise arguments can
 * shift without a compile error, because most types here are raw Lists, Sets and Function types.
 * The instance keeps no state beyond these captures.
 */
package app.chat2;

import androidx.compose.ui.Modifier;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.shared.AppSupport;
import java.util.List;
import java.util.Set;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/** Restart lambda that recomposes the home screen with its captured arguments. */
public final class ListScreenAction implements Function2{

    /**
     * Despite its name, this value is used only as the first changed-flag word handed to
     * HomeScreen, not as padding.
     */
    public final int paddingStart;

    /**
     * Used only as the second changed-flag word.
     */
    public final int paddingTop;

    /**
     * Used only as the third changed-flag word.
     */
    public final int paddingEnd;

    public final Function1 onLeadingClick;

    public final boolean dense;

    public final Set selectedKeys;

    public final String title;

    public final Function0 onBack;

    public final Function3 onSearch;

    public final Function1 onTrailingClick;

    public final List subtitles;

    public final String subtitle;

    public final Function1 onItemClick;

    public final Function1 onItemLongClick;

    public final Function1 onItemSwipe;

    public final Function1 onFooterClick;

    public final Function1 onSelectionChange;

    public final String placeholder;

    public final List trailingItems;

    public final int titleRes;

    public final int iconRes;

    public final boolean expanded;

    public final Function0 onExpand;

    public final boolean animated;

    public final Modifier layoutParams;

    public final Function3 onScroll;

    public final Function1 onHeaderClick;

    public final Function2 content;

    public final Function1 onPlaceholderClick;

    public final List leadingItems;

    /**
     * Parameter order differs from the order the fields are declared in. The constructor order is
     * the one that matches the HomeScreen call.
     */
    public ListScreenAction(
            List                   leadingItems,
            List                   trailingItems,
            String                 title,
            Function0              onBack,
            Function1              onLeadingClick,
            Function3              onSearch,
            Function1              onTrailingClick,
            List                   subtitles,
            String                 subtitle,
            Function1              onItemClick,
            Function1              onItemLongClick,
            Function1              onItemSwipe,
            Function3              onScroll,
            Function1              onHeaderClick,
            Function1              onFooterClick,
            Function2              content,
            Set                    selectedKeys,
            Function1              onSelectionChange,
            String                 placeholder,
            Function1              onPlaceholderClick,
            int                    titleRes,
            int                    iconRes,
            boolean                dense,
            boolean                expanded,
            Function0              onExpand,
            boolean                animated,
            Modifier                 layoutParams,
            int                    paddingStart,
            int                    paddingTop,
            int                    paddingEnd
    ) {
        this.leadingItems       = leadingItems;
        this.trailingItems      = trailingItems;
        this.title              = title;
        this.onBack             = onBack;
        this.onLeadingClick     = onLeadingClick;
        this.onSearch           = onSearch;
        this.onTrailingClick    = onTrailingClick;
        this.subtitles          = subtitles;
        this.subtitle           = subtitle;
        this.onItemClick        = onItemClick;
        this.onItemLongClick    = onItemLongClick;
        this.onItemSwipe        = onItemSwipe;
        this.onScroll           = onScroll;
        this.onHeaderClick      = onHeaderClick;
        this.onFooterClick      = onFooterClick;
        this.content            = content;
        this.selectedKeys       = selectedKeys;
        this.onSelectionChange  = onSelectionChange;
        this.placeholder        = placeholder;
        this.onPlaceholderClick = onPlaceholderClick;
        this.titleRes           = titleRes;
        this.iconRes            = iconRes;
        this.dense              = dense;
        this.expanded           = expanded;
        this.onExpand           = onExpand;
        this.animated           = animated;
        this.layoutParams       = layoutParams;
        this.paddingStart       = paddingStart;
        this.paddingTop         = paddingTop;
        this.paddingEnd         = paddingEnd;
    }

    /**
     * The first argument is the Composer for this recomposition. The second is never read, so
     * every restart uses the flag words captured at construction.
     */
    @Override
    public Unit invoke(
            Object   value,
            Object   continuation
    ) {

        // Only the first flag word is ORed with 1 before updateChangedFlags; the other two go
        // through it unmodified.
        int changed = RecomposeScopeImplKt.updateChangedFlags(paddingStart | 1);
        int changed1 = RecomposeScopeImplKt.updateChangedFlags(paddingTop);
        int changed2 = RecomposeScopeImplKt.updateChangedFlags(paddingEnd);
        // Swapping two Function1 or List arguments here would still compile, so keep this call
        // aligned field by field with the constructor's parameter order.
        AppSupport.HomeScreen(
                leadingItems,
                trailingItems,
                title,
                onBack,
                onLeadingClick,
                onSearch,
                onTrailingClick,
                subtitles,
                subtitle,
                onItemClick,
                onItemLongClick,
                onItemSwipe,
                onScroll,
                onHeaderClick,
                onFooterClick,
                content,
                selectedKeys,
                onSelectionChange,
                placeholder,
                onPlaceholderClick,
                titleRes,
                iconRes,
                dense,
                expanded,
                onExpand,
                animated,
                layoutParams,
                (Composer) value,
                changed,
                changed1,
                changed2,
                0
        );

        return Unit.INSTANCE;
    }

}
