/*
 * Emits IconButton/TextButton.l for the given input state through the composer, unless the change flags allow a
 * skip. The mode comes straight from the caller. Every value, including any above 4 that reaches
 * the default branch, runs the same check and the same IconButton/TextButton.l call, so instances differ only in
 * the inputState they carry.
 */
package app.archive;



import androidx.compose.material3.SnackbarHostKt;
import androidx.compose.material3.SnackbarHostState;
import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PlaceholderContent implements Function2 {
    public final int mode;
    public final SnackbarHostState inputState;

    public PlaceholderContent(SnackbarHostState inputState, int mode) {
        this.mode = mode;
        this.inputState = inputState;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerObj, Object changedFlags) {
        Unit unitInvoke;
        switch (this.mode) {
            case 0:
                Composer composer = (Composer) composerObj;
                // When flags & 3 equals 2 (for example flags 2 or 6) and composer.getSkipping() returns
                // true, only composer.skipToGroupEnd() runs. Any other flag value, such as 0 or 1, always
                // reaches IconButton/TextButton.l.
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // The inputState is passed through unchanged, and the trailing arguments 6 and
                    // 6 are the same in every branch.
                    SnackbarHostKt.SnackbarHost(this.inputState, null, null, composer, 6, 6);
                }
                unitInvoke = Unit.INSTANCE;
                break;
            case 1:
                Composer composer2 = (Composer) composerObj;
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer2.getSkipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    SnackbarHostKt.SnackbarHost(this.inputState, null, null, composer2, 6, 6);
                }
                unitInvoke = Unit.INSTANCE;
                break;
            case 2:
                Composer composer3 = (Composer) composerObj;
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer3.getSkipping()) {
                    composer3.skipToGroupEnd();
                } else {
                    SnackbarHostKt.SnackbarHost(this.inputState, null, null, composer3, 6, 6);
                }
                unitInvoke = Unit.INSTANCE;
                break;
            case 3:
                Composer composer4 = (Composer) composerObj;
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer4.getSkipping()) {
                    composer4.skipToGroupEnd();
                } else {
                    SnackbarHostKt.SnackbarHost(this.inputState, null, null, composer4, 6, 6);
                }
                unitInvoke = Unit.INSTANCE;
                break;
            case 4:
                Composer composer5 = (Composer) composerObj;
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer5.getSkipping()) {
                    composer5.skipToGroupEnd();
                } else {
                    SnackbarHostKt.SnackbarHost(this.inputState, null, null, composer5, 6, 6);
                }
                unitInvoke = Unit.INSTANCE;
                break;
            // Negative modes and modes of 5 or more land here and behave exactly like cases 0 to
            // 4.
            default:
                Composer composer6 = (Composer) composerObj;
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer6.getSkipping()) {
                    composer6.skipToGroupEnd();
                } else {
                    SnackbarHostKt.SnackbarHost(this.inputState, null, null, composer6, 6, 6);
                }
                unitInvoke = Unit.INSTANCE;
                break;
        }
        return unitInvoke;
    }
}
