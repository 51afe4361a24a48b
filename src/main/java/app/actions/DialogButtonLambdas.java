/*
 * Draws the content of three dialog buttons, sharing one stateless instance per kind through the
 * static fields. Each branch draws only when the low two bits of changedArg differ from 2 or
 * composer.E() returns false. Otherwise it calls composer.U() and draws nothing.
 */
package app.actions;

import P.F2_2;
import P.h6;

import app.ui.util.UiHelpers;

public final class DialogButtonLambdas implements O3.e_2 {
    /**
     * Kind 0 passes a resource string to h6.b. Kind 1 passes B3.G_2.m() and a resource string to
     * F2_2.b. Every other kind passes X2.h_2.p() and a literal label to F2_2.b.
     */
    public static final DialogButtonLambdas closeButton = new DialogButtonLambdas(0);
    public static final DialogButtonLambdas okButton = new DialogButtonLambdas(1);
    public static final DialogButtonLambdas cancelButton = new DialogButtonLambdas(2);
    public final int kind;

    public DialogButtonLambdas(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0:
                S.r_2 composer = (S.r_2) composerArg;
                // For example, changedArg 6 gives 6 & 3 = 2, so the E() check decides; changedArg
                // 7 gives 3 and always draws.
                if (!((((Number) changedArg).intValue() & 3) == 2) || !composer.E()) {
                    h6.b(UiHelpers.stringResource(2131755218, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.U();
                }
                break;
            case 1:
                S.r_2 composer2 = (S.r_2) composerArg;
                if (!((((Number) changedArg).intValue() & 3) == 2) || !composer2.E()) {
                    F2_2.b(B3.G_2.m(), UiHelpers.stringResource(2131755942, composer2), null, 0L, composer2, 0, 12);
                    break;
                } else {
                    composer2.U();
                }
                break;
            default:
                S.r_2 composer3 = (S.r_2) composerArg;
                if (!((((Number) changedArg).intValue() & 3) == 2) || !composer3.E()) {
                    F2_2.b(X2.h_2.p(), "Tutup", null, 0L, composer3, 48, 12);
                    break;
                } else {
                    composer3.U();
                }
                break;
        }
        return A3.A_2.a;
    }
}
