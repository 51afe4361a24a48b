/*
 * Renders one of two composable bodies, and which one depends on the constructor that built the
 * instance. The (Function0, boolean, MutableState) order sets mode 1 and the (boolean, MutableState, Function0)
 * order sets mode 0. invoke takes the composer and change flags and skips when composer.getSkipping() allows
 * it. Otherwise it hands IconButton/TextButton a click action plus a content lambda. Both branches keep their
 * action in the composer's P/k0 slot, so the same action object is reused until its key changes.
 */
package app.archive;



import androidx.compose.material3.ButtonKt;
import androidx.compose.material3.IconButtonKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import app.actions.ResetAction;
import app.workspace.WorkspaceDefaults;

public final class BodyContent implements Function2 {
    /**
     * Fixed by the constructor: 0 runs the first switch branch and 1 runs the default branch.
     */
    public final int mode;
    public final Function0 content;
    public final boolean useNavigationRail;
    public final MutableState webView;

    public BodyContent(Function0 function0, boolean useNavigationRail, MutableState mutableState) {
        this.mode = 1;
        this.content = function0;
        this.useNavigationRail = useNavigationRail;
        this.webView = mutableState;
    }

    public BodyContent(boolean useNavigationRail, MutableState mutableState, Function0 function0) {
        this.mode = 0;
        this.useNavigationRail = useNavigationRail;
        this.webView = mutableState;
        this.content = function0;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerObj, Object changedFlags) {
        switch (this.mode) {
            case 0: {
                Composer composer = (Composer) composerObj;
                // The low two bits of the flags decide whether to skip. With flags 6, 6 & 3 is 2,
                // so if composer.getSkipping() also returns true, only composer.skipToGroupEnd() is called and nothing is
                // emitted. With flags 7, 7 & 3 is 3, so the body always renders.
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else if (this.useNavigationRail) {
                    composer.startReplaceGroup(-1170321102);
                    composer.startReplaceGroup(1763364322);
                    MutableState state = this.webView;
                    boolean changed = composer.changed(state);
                    Object rememberedValue = composer.rememberedValue();
                    // A new ResetAction is made only when composer.changed reports the state as changed
                    // or P returns the Composer.Companion.getEmpty() marker for an empty slot. Otherwise the stored one is
                    // reused, so the same action instance survives across calls.
                    if (changed || rememberedValue == Composer.Companion.getEmpty()) {
                        rememberedValue = new ResetAction(state, 6);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    composer.endReplaceGroup();
                    IconButtonKt.IconButton((Function0) rememberedValue, null, false, null, null, ComposableContent.resetContent, composer, 196608, 30);
                    composer.endReplaceGroup();
                } else {
                    composer.startReplaceGroup(-1170082185);
                    IconButtonKt.IconButton(this.content, null, false, null, null, ComposableContent.defaultContent, composer, 196608, 30);
                    composer.endReplaceGroup();
                }
                return Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) composerObj;
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    final Function0 function0 = this.content;
                    // enabled is the inverse of the rail flag, so this button is disabled whenever
                    // useNavigationRail is true.
                    final boolean enabled = !this.useNavigationRail;
                    composer.startReplaceGroup(1101264407);
                    // The slot is keyed on function0 alone. The stored NavigationAction uses mode
                    // 15, which sets the webView state to false and then runs function0.
                    boolean changed = composer.changed(function0);
                    Object rememberedValue = composer.rememberedValue();
                    if (changed || rememberedValue == Composer.Companion.getEmpty()) {
                        rememberedValue = new NavigationAction(function0, this.webView, 15);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    composer.endReplaceGroup();
                    ButtonKt.TextButton((Function0) rememberedValue, null, enabled, null, null, null, null, null, null, WorkspaceDefaults.style, composer, 805306368, 506);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
