/*
 * Handles one action on a session. If the instance was built with startedSelecting true, it
 * toggles the session in the shared selection state through ChatScreenKt.toggleSelection;
 * otherwise it passes the session to the callback. The flag is final, so switching between the two
 * behaviours needs a new instance.
 */
package app.archive;


import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import app.chat.ui2.ChatScreenKt;

public final class DismissAction implements Function0 {
    public final boolean startedSelecting;
    public final ArchivedChat session;
    public final Function1 callback;
    public final MutableState selection;

    public DismissAction(boolean startedSelecting, ArchivedChat sessionState2, Function1 function1, MutableState mutableState) {
        this.startedSelecting = startedSelecting;
        this.session = sessionState2;
        this.callback = function1;
        this.selection = mutableState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit unitInvoke;
        boolean selecting = this.startedSelecting;
        ArchivedChat sessionState2 = this.session;
        if (selecting) {
            ChatScreenKt.toggleSelection(this.selection, sessionState2);
        } else {
            this.callback.invoke(sessionState2);
        }
        unitInvoke = Unit.INSTANCE;
        return unitInvoke;
    }
}
