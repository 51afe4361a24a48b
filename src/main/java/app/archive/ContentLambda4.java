/*
 * Stores the arguments for one of two list-item composables and replays them from invoke. Index 0
 * calls ChatScreenKt.SessionItem for an ArchivedChat, with a String in state. Index 1 calls
 * McpComposables.McpServerItem for an McpServer, with a BigTextNotificationStyle in state. The
 * three boolean fields are positional slots rather than fixed meanings: each constructor fills
 * them from its own parameters, and invoke hands them back in the same slot order. As in the
 * sibling lambdas, changedArg is ignored and the stored changed value, with its lowest bit set,
 * goes through updateChangedFlags.
 */
package app.archive;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import app.chat.ui2.ChatScreenKt;
import androidx.compose.runtime.Composer;
import app.common.ComposerHelpers;
import app.inbox.McpComposables;
import app.notifications.BigTextNotificationStyle;

import com.dalvaro.andcode.core.api.McpServer;

public final class ContentLambda4 implements Function2 {

    public final int index;

    public final Object owner;

    public final Function0 headerContent;

    public final Function0 bodyContent;

    public final Function0 actionContent;

    public final Function0 footerContent;

    /**
     * First boolean slot: the selected argument from either constructor.
     */
    public final boolean enabled;

    /**
     * Second boolean slot: expanded from the McpServer constructor, visible from the ArchivedChat
     * constructor.
     */
    public final boolean selected;

    /**
     * Third boolean slot: resolved from the McpServer constructor, expanded from the ArchivedChat
     * constructor.
     */
    public final boolean visible;

    /**
     * A String group label at index 0 and a BigTextNotificationStyle at index 1. Invoke casts
     * according to index, so a mismatch throws ClassCastException.
     */
    public final Object state;

    public final int changed;

    /**
     * Sets index 1. Its parameters run server, the four content functions, then the three booleans
     * and the style, which is the order McpServerItem receives them.
     */
    public ContentLambda4(
            McpServer server, Function0 headerContent, Function0 bodyContent,
            Function0 actionContent, Function0 footerContent, boolean selected, boolean expanded,
            boolean resolved, BigTextNotificationStyle bigTextNotificationStyle, int i
    ) {
        this.index = 1;
        this.owner = server;
        this.headerContent = headerContent;
        this.bodyContent = bodyContent;
        this.actionContent = actionContent;
        this.footerContent = footerContent;
        this.enabled = selected;
        this.selected = expanded;
        this.visible = resolved;
        this.state = bigTextNotificationStyle;
        this.changed = i;
    }

    /**
     * Sets index 0. The label and booleans come before the content functions here, and SessionItem
     * receives them in that same order.
     */
    public ContentLambda4(
            ArchivedChat chat,
            String groupLabel,
            boolean selected,
            boolean visible,
            boolean expanded,
            Function0 headerContent,
            Function0 bodyContent,
            Function0 actionContent,
            Function0 footerContent,
            int changed
    ) {
        this.index = 0;
        this.owner = chat;
        this.state = groupLabel;
        this.enabled = selected;
        this.selected = visible;
        this.visible = expanded;
        this.headerContent = headerContent;
        this.bodyContent = bodyContent;
        this.actionContent = actionContent;
        this.footerContent = footerContent;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.index) {
            case 0: {
                Composer composer = (Composer) composerArg;
                int flags = ComposerHelpers.updateChangedFlags(this.changed | 1);
                ChatScreenKt.SessionItem(
                        (ArchivedChat) this.owner, (String) this.state,
                        this.enabled, this.selected, this.visible, this.headerContent, this.bodyContent,
                        this.actionContent, this.footerContent, composer, flags
                );
                return Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) composerArg;
                int flags = ComposerHelpers.updateChangedFlags(this.changed | 1);
                boolean visible = this.visible;
                BigTextNotificationStyle style = (BigTextNotificationStyle) this.state;
                McpComposables.McpServerItem(
                        (McpServer) this.owner, this.headerContent,
                        this.bodyContent, this.actionContent, this.footerContent,
                        this.enabled, this.selected, visible,
                        style, composer,
                        flags
                );
                return Unit.INSTANCE;
            }
        }
    }
}
