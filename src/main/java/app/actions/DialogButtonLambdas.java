/*
 * Draws the content of three dialog buttons, sharing one stateless instance per kind through the
 * static fields. Each branch draws only when the low two bits of changedArg differ from 2 or
 * composer.getSkipping() returns false. Otherwise it calls composer.skipToGroupEnd() and draws nothing.
 */
package app.actions;

import app.compose.MangledComposablesKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.CloseKt;
import androidx.compose.material.icons.filled.SettingsKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.res.StringResources_androidKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;



public final class DialogButtonLambdas implements Function2 {
    /**
     * Kind 0 passes a resource string to Text. Kind 1 passes the Filled.Settings icon and a resource string to
     * Icon. Every other kind passes the Filled.Close icon and a literal label to Icon.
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
                Composer composer = (Composer) composerArg;
                // For example, changedArg 6 gives 6 & 3 = 2, so the E() check decides; changedArg
                // 7 gives 3 and always draws.
                if (!((((Number) changedArg).intValue() & 3) == 2) || !composer.getSkipping()) {
                    MangledComposablesKt.Text(StringResources_androidKt.stringResource(2131755218, composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            case 1:
                Composer composer2 = (Composer) composerArg;
                if (!((((Number) changedArg).intValue() & 3) == 2) || !composer2.getSkipping()) {
                    MangledComposablesKt.Icon(SettingsKt.getSettings(Icons.Filled.INSTANCE), StringResources_androidKt.stringResource(2131755942, composer2, 0), null, 0L, composer2, 0, 12);
                    break;
                } else {
                    composer2.skipToGroupEnd();
                }
                break;
            default:
                Composer composer3 = (Composer) composerArg;
                if (!((((Number) changedArg).intValue() & 3) == 2) || !composer3.getSkipping()) {
                    MangledComposablesKt.Icon(CloseKt.getClose(Icons.Filled.INSTANCE), "Tutup", null, 0L, composer3, 48, 12);
                    break;
                } else {
                    composer3.skipToGroupEnd();
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
