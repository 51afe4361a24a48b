/*
 * Binds a callback to one fixed argument chosen by mode, so each instance is a no-argument action
 * that always sends the same value. Modes 1 to 4 send Agent constants, 5 and 6 send true and
 * false, 8 to 14 send DocumentEntry constants, 16 to 23 send KeyInput constants and 24 to 28 send
 * section names as strings. Every other mode, including negatives and 29 or more, sends "inbox".
 */
package app.archive;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import app.agent.Agent;
import app.settings.DocumentEntry;
import terminal.KeyInput;

public final class ConstantCallback implements Function0 {
    public final int mode;
    /**
     * Declared as a raw Function1, so nothing checks that the callback accepts the type its mode
     * sends. The caller must pair mode and callback, for example mode 17 with a callback that
     * takes a KeyInput.
     */
    public final Function1 callback;

    public ConstantCallback(int mode, Function1 function1) {
        this.mode = mode;
        this.callback = function1;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit unitInvoke;
        switch (this.mode) {
            case 0:
                // Modes 0 and 7 send the same empty string.
                this.callback.invoke("");
                unitInvoke = Unit.INSTANCE;
                break;
            case 1:
                this.callback.invoke(Agent.CLAUDE_CODE);
                unitInvoke = Unit.INSTANCE;
                break;
            case 2:
                this.callback.invoke(Agent.ANTIGRAVITY);
                unitInvoke = Unit.INSTANCE;
                break;
            case 3:
                this.callback.invoke(Agent.CODEX);
                unitInvoke = Unit.INSTANCE;
                break;
            case 4:
                this.callback.invoke(Agent.OPEN_CODE);
                unitInvoke = Unit.INSTANCE;
                break;
            case 5:
                this.callback.invoke(Boolean.TRUE);
                unitInvoke = Unit.INSTANCE;
                break;
            case 6:
                this.callback.invoke(Boolean.FALSE);
                unitInvoke = Unit.INSTANCE;
                break;
            case 7:
                this.callback.invoke("");
                unitInvoke = Unit.INSTANCE;
                break;
            case 8:
                this.callback.invoke(DocumentEntry.PRIVACY_POLICY);
                unitInvoke = Unit.INSTANCE;
                break;
            case 9:
                this.callback.invoke(DocumentEntry.TERMS_OF_USE);
                unitInvoke = Unit.INSTANCE;
                break;
            case 10:
                this.callback.invoke(DocumentEntry.THIRD_PARTY_SERVICES);
                unitInvoke = Unit.INSTANCE;
                break;
            case 11:
                this.callback.invoke(DocumentEntry.OSS_LICENSES);
                unitInvoke = Unit.INSTANCE;
                break;
            case 12:
                this.callback.invoke(DocumentEntry.NOTICE_AGGREGATE);
                unitInvoke = Unit.INSTANCE;
                break;
            case 13:
                this.callback.invoke(DocumentEntry.TRADEMARKS);
                unitInvoke = Unit.INSTANCE;
                break;
            case 14:
                this.callback.invoke(DocumentEntry.AUTH_DATA_FLOW);
                unitInvoke = Unit.INSTANCE;
                break;
            case 15:
                // Mode 15 is the only mode that sends null, so its callback must accept a null
                // argument.
                this.callback.invoke(null);
                unitInvoke = Unit.INSTANCE;
                break;
            case 16:
                // Modes 16 to 23 cover escape, tab, two control keys and the four arrows, in the
                // order left, up, down, right.
                this.callback.invoke(KeyInput.ESCAPE);
                unitInvoke = Unit.INSTANCE;
                break;
            case 17:
                this.callback.invoke(KeyInput.TAB);
                unitInvoke = Unit.INSTANCE;
                break;
            case 18:
                this.callback.invoke(KeyInput.CTRL_C);
                unitInvoke = Unit.INSTANCE;
                break;
            case 19:
                this.callback.invoke(KeyInput.CTRL_D);
                unitInvoke = Unit.INSTANCE;
                break;
            case 20:
                this.callback.invoke(KeyInput.LEFT);
                unitInvoke = Unit.INSTANCE;
                break;
            case 21:
                this.callback.invoke(KeyInput.UP);
                unitInvoke = Unit.INSTANCE;
                break;
            case 22:
                this.callback.invoke(KeyInput.DOWN);
                unitInvoke = Unit.INSTANCE;
                break;
            case 23:
                this.callback.invoke(KeyInput.RIGHT);
                unitInvoke = Unit.INSTANCE;
                break;
            case 24:
                this.callback.invoke("pinned");
                unitInvoke = Unit.INSTANCE;
                break;
            case 25:
                this.callback.invoke("usage");
                unitInvoke = Unit.INSTANCE;
                break;
            case 26:
                this.callback.invoke("projects");
                unitInvoke = Unit.INSTANCE;
                break;
            case 27:
                this.callback.invoke("settings");
                unitInvoke = Unit.INSTANCE;
                break;
            case 28:
                this.callback.invoke("workspaces");
                unitInvoke = Unit.INSTANCE;
                break;
            // Any mode without its own case, such as 29 or -1, falls through to here. An
            // out-of-range mode therefore sends "inbox" instead of failing.
            default:
                this.callback.invoke("inbox");
                unitInvoke = Unit.INSTANCE;
                break;
        }
        return unitInvoke;
    }
}
