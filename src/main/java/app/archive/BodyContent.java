/*
 * Renders one of two composable bodies, and which one depends on the constructor that built the
 * instance. The (Function0, boolean, Z_2) order sets mode 1 and the (boolean, Z_2, Function0)
 * order sets mode 0. invoke takes the composer and change flags and skips when composer.E() allows
 * it. Otherwise it hands R2_2 a click action plus a content lambda. Both branches keep their
 * action in the composer's P/k0 slot, so the same action object is reused until its key changes.
 */
package app.archive;

import P.R2_2;

import S.Z_2;
import S.m_2;
import S.r_2;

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
    public final Z_2 webView;

    public BodyContent(Function0 function0, boolean useNavigationRail, Z_2 mutableState) {
        this.mode = 1;
        this.content = function0;
        this.useNavigationRail = useNavigationRail;
        this.webView = mutableState;
    }

    public BodyContent(boolean useNavigationRail, Z_2 mutableState, Function0 function0) {
        this.mode = 0;
        this.useNavigationRail = useNavigationRail;
        this.webView = mutableState;
        this.content = function0;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerObj, Object changedFlags) {
        switch (this.mode) {
            case 0: {
                r_2 composer = (r_2) composerObj;
                // The low two bits of the flags decide whether to skip. With flags 6, 6 & 3 is 2,
                // so if composer.E() also returns true, only composer.U() is called and nothing is
                // emitted. With flags 7, 7 & 3 is 3, so the body always renders.
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer.E()) {
                    composer.U();
                } else if (this.useNavigationRail) {
                    composer.a0(-1170321102);
                    composer.a0(1763364322);
                    Z_2 state = this.webView;
                    boolean changed = composer.f(state);
                    Object rememberedValue = composer.P();
                    // A new ResetAction is made only when composer.f reports the state as changed
                    // or P returns the m_2.a marker for an empty slot. Otherwise the stored one is
                    // reused, so the same action instance survives across calls.
                    if (changed || rememberedValue == m_2.a) {
                        rememberedValue = new ResetAction(state, 6);
                        composer.k0(rememberedValue);
                    }
                    composer.q(false);
                    R2_2.i((Function0) rememberedValue, null, false, null, null, ComposableContent.resetContent, composer, 196608, 30);
                    composer.q(false);
                } else {
                    composer.a0(-1170082185);
                    R2_2.i(this.content, null, false, null, null, ComposableContent.defaultContent, composer, 196608, 30);
                    composer.q(false);
                }
                return Unit.INSTANCE;
            }
            default: {
                r_2 composer = (r_2) composerObj;
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer.E()) {
                    composer.U();
                } else {
                    final Function0 function0 = this.content;
                    // enabled is the inverse of the rail flag, so this button is disabled whenever
                    // useNavigationRail is true.
                    final boolean enabled = !this.useNavigationRail;
                    composer.a0(1101264407);
                    // The slot is keyed on function0 alone. The stored NavigationAction uses mode
                    // 15, which sets the webView state to false and then runs function0.
                    boolean changed = composer.f(function0);
                    Object rememberedValue = composer.P();
                    if (changed || rememberedValue == m_2.a) {
                        rememberedValue = new NavigationAction(function0, this.webView, 15);
                        composer.k0(rememberedValue);
                    }
                    composer.q(false);
                    R2_2.m((Function0) rememberedValue, null, enabled, null, null, null, null, null, null, WorkspaceDefaults.style, composer, 805306368, 506);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
