/*
 * Wraps a no-argument action with a step on a shared state holder, chosen by an int mode. Most
 * modes set the state to false before running the action, so the action already sees the cleared
 * state. Modes 3 and 8 instead run the action first and then store true or null. Mode 2 treats the
 * same holder as holding a WebView and uses it for back navigation, and the default defers to
 * MainScreenKt.isEnabled.
 */
package app.archive;


import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.webkit.WebView;

import app.chat2.MainScreenKt;

public final class NavigationAction implements Function0 {
    public final int mode;
    public final Function0 action;
    /**
     * Holds a Boolean for most modes but a WebView for mode 2. An instance's mode must match what
     * the state holds, or the WebView cast in mode 2 fails.
     */
    public final MutableState webView;

    public NavigationAction(Function0 function0, MutableState mutableState, int mode) {
        this.mode = mode;
        this.action = function0;
        this.webView = mutableState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                this.webView.setValue(Boolean.FALSE);
                this.action.invoke();
                return Unit.INSTANCE;
            case 1:
                this.webView.setValue(Boolean.FALSE);
                this.action.invoke();
                return Unit.INSTANCE;
            case 2:
                WebView webView = (WebView) this.webView.getValue();
                // With no WebView, or a WebView with no back history, the wrapped action runs.
                // Otherwise goBack is called and the action is skipped, so repeated presses walk
                // back through pages before the action fires.
                if (webView == null || !webView.canGoBack()) {
                    this.action.invoke();
                } else {
                    webView.goBack();
                }
                return Unit.INSTANCE;
            case 3:
                this.action.invoke();
                // Here the action runs while the state still holds its old value, and only
                // afterwards is the state set to true.
                this.webView.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            case 4:
                this.webView.setValue(Boolean.FALSE);
                this.action.invoke();
                return Unit.INSTANCE;
            case 5:
                this.webView.setValue(Boolean.FALSE);
                this.action.invoke();
                return Unit.INSTANCE;
            case 6:
                this.webView.setValue(Boolean.FALSE);
                this.action.invoke();
                return Unit.INSTANCE;
            case 7:
                this.webView.setValue(Boolean.FALSE);
                this.action.invoke();
                return Unit.INSTANCE;
            case 8:
                this.action.invoke();
                // Clears the state to null after the action, instead of to false as the other
                // clearing modes do.
                this.webView.setValue(null);
                return Unit.INSTANCE;
            case 9:
                this.webView.setValue(Boolean.FALSE);
                this.action.invoke();
                return Unit.INSTANCE;
            case 10:
                this.webView.setValue(Boolean.FALSE);
                this.action.invoke();
                return Unit.INSTANCE;
            case 11:
                this.webView.setValue(Boolean.FALSE);
                this.action.invoke();
                return Unit.INSTANCE;
            case 12:
                this.webView.setValue(Boolean.FALSE);
                this.action.invoke();
                return Unit.INSTANCE;
            case 13:
                this.webView.setValue(Boolean.FALSE);
                this.action.invoke();
                return Unit.INSTANCE;
            case 14:
                this.webView.setValue(Boolean.FALSE);
                this.action.invoke();
                return Unit.INSTANCE;
            case 15:
                this.webView.setValue(Boolean.FALSE);
                this.action.invoke();
                return Unit.INSTANCE;
            default:
                // Negative modes and modes of 16 and above reach here. The action runs only when
                // MainScreenKt.isEnabled returns false for the state, and this branch never writes
                // the state.
                if (!MainScreenKt.isEnabled(this.webView)) {
                    this.action.invoke();
                }
                return Unit.INSTANCE;
        }
    }
}
