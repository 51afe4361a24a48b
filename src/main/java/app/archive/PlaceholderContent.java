/*
 * Emits R2_2.l for the given input state through the composer, unless the change flags allow a
 * skip. The mode comes straight from the caller. Every value, including any above 4 that reaches
 * the default branch, runs the same check and the same R2_2.l call, so instances differ only in
 * the inputState they carry.
 */
package app.archive;

import P.R2_2;
import P.f5_2;

import S.r_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PlaceholderContent implements Function2 {
    public final int mode;
    public final f5_2 inputState;

    public PlaceholderContent(f5_2 inputState, int mode) {
        this.mode = mode;
        this.inputState = inputState;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerObj, Object changedFlags) {
        Unit unitInvoke;
        switch (this.mode) {
            case 0:
                r_2 composer = (r_2) composerObj;
                // When flags & 3 equals 2 (for example flags 2 or 6) and composer.E() returns
                // true, only composer.U() runs. Any other flag value, such as 0 or 1, always
                // reaches R2_2.l.
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer.E()) {
                    composer.U();
                } else {
                    // The inputState is passed through unchanged, and the trailing arguments 6 and
                    // 6 are the same in every branch.
                    R2_2.l(this.inputState, null, null, composer, 6, 6);
                }
                unitInvoke = Unit.INSTANCE;
                break;
            case 1:
                r_2 composer2 = (r_2) composerObj;
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer2.E()) {
                    composer2.U();
                } else {
                    R2_2.l(this.inputState, null, null, composer2, 6, 6);
                }
                unitInvoke = Unit.INSTANCE;
                break;
            case 2:
                r_2 composer3 = (r_2) composerObj;
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer3.E()) {
                    composer3.U();
                } else {
                    R2_2.l(this.inputState, null, null, composer3, 6, 6);
                }
                unitInvoke = Unit.INSTANCE;
                break;
            case 3:
                r_2 composer4 = (r_2) composerObj;
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer4.E()) {
                    composer4.U();
                } else {
                    R2_2.l(this.inputState, null, null, composer4, 6, 6);
                }
                unitInvoke = Unit.INSTANCE;
                break;
            case 4:
                r_2 composer5 = (r_2) composerObj;
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer5.E()) {
                    composer5.U();
                } else {
                    R2_2.l(this.inputState, null, null, composer5, 6, 6);
                }
                unitInvoke = Unit.INSTANCE;
                break;
            // Negative modes and modes of 5 or more land here and behave exactly like cases 0 to
            // 4.
            default:
                r_2 composer6 = (r_2) composerObj;
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer6.E()) {
                    composer6.U();
                } else {
                    R2_2.l(this.inputState, null, null, composer6, 6, 6);
                }
                unitInvoke = Unit.INSTANCE;
                break;
        }
        return unitInvoke;
    }
}
