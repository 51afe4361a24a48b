/*
 * One action class whose kind, fixed at construction, selects one write to a shared MutableState.
 * The write sets a Boolean, flips it, clears a text, chooses a ScheduleMode, nulls the value, or
 * reloads a WebView held in the state. Every branch returns Unit and touches only that one state
 * object. The caller must therefore pass a state whose value type matches the chosen kind, or the
 * casts in invoke fail.
 */
package app.chat;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;
import android.webkit.WebView;

import java.time.format.DateTimeFormatter;
import java.util.List;

import scheduling.ScheduleUi;
import scheduling.ScheduleMode;
import app.runtime2.AccountScreensKt;

public final class StateToggleAction implements Function0 {
    public final int kind;
    public final MutableState state;

    /**
     * kind must fit the value type held in state: kinds 3, 10 and 11 read a Boolean, kinds 6 to 9
     * read a WebView or null, kind 12 stores a String, and kinds 26 and 27 store a ScheduleMode.
     */
    public StateToggleAction(MutableState state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        Unit result = Unit.INSTANCE;
        MutableState state = this.state;
        // Kinds 0, 1, 15, 17 to 19, 24 and 25 write through the helper setters in AccountScreensKt
        // and ScheduleUi. The other kinds call setValue themselves.
        switch (this.kind) {
            case 0:
                AccountScreensKt.writeFlagState(state, true);
                return result;
            case 1:
                AccountScreensKt.writeFlagState(state, false);
                return result;
            case 2:
                state.setValue(Boolean.TRUE);
                return result;
            case 3:
                // Toggle: the current value is unboxed, so a null in state throws here. Otherwise
                // true becomes false and false becomes true.
                boolean opened = (boolean) (Boolean) state.getValue();
                state.setValue(!opened);
                return result;
            case 4:
                state.setValue(Boolean.FALSE);
                return result;
            case 5:
                state.setValue(Boolean.FALSE);
                return result;
            case 6:
                // Kinds 6 to 9 behave the same way: they reload the WebView held in state if one
                // has been stored, and do nothing while it is still null.
                WebView webView = (WebView) state.getValue();
                if (webView != null) {
                    webView.reload();
                }
                return result;
            case 7:
                WebView webView2 = (WebView) state.getValue();
                if (webView2 != null) {
                    webView2.reload();
                }
                return result;
            case 8:
                WebView webView3 = (WebView) state.getValue();
                if (webView3 != null) {
                    webView3.reload();
                }
                return result;
            case 9:
                WebView webView4 = (WebView) state.getValue();
                if (webView4 != null) {
                    webView4.reload();
                }
                return result;
            case 10:
                boolean openedB = (boolean) (Boolean) state.getValue();
                state.setValue(!openedB);
                return result;
            case 11:
                boolean openedC = (boolean) (Boolean) state.getValue();
                state.setValue(!openedC);
                return result;
            case 12:
                // Kind 12 resets a text state to the empty string rather than to null.
                state.setValue("");
                return result;
            case 13:
                state.setValue(Boolean.FALSE);
                return result;
            case 14:
                state.setValue(Boolean.FALSE);
                return result;
            case 15:
                ScheduleUi.setFlagState(state, false);
                return result;
            case 16:
                state.setValue(Boolean.FALSE);
                return result;
            case 17:
                ScheduleUi.setFlagState(state, false);
                return result;
            case 18:
                ScheduleUi.setFlagState(state, true);
                return result;
            case 19:
                ScheduleUi.setFlagState(state, true);
                return result;
            case 20:
                state.setValue(Boolean.TRUE);
                return result;
            case 21:
                state.setValue(Boolean.TRUE);
                return result;
            case 22:
                state.setValue(Boolean.TRUE);
                return result;
            case 23:
                state.setValue(Boolean.TRUE);
                return result;
            case 24:
                ScheduleUi.setFlagState(state, true);
                return result;
            case 25:
                ScheduleUi.setFlagState(state, true);
                return result;
            case 26:
                // Kinds 26 and 27 store the ScheduleMode constant DEFAULT or ALWAYS respectively,
                // replacing whatever was there.
                ScheduleMode mode = ScheduleMode.DEFAULT;
                state.setValue(mode);
                return result;
            case 27:
                ScheduleMode mode2 = ScheduleMode.ALWAYS;
                state.setValue(mode2);
                return result;
            case 28:
                // Kind 28 stores null, and so does every unlisted kind, including negatives and
                // values above 28.
                state.setValue(null);
                return result;
            default:
                state.setValue(null);
                return result;
        }
    }
}
