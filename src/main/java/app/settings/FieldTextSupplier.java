/*
 * Produces the starting value for a text field from an optional SystemPromptPreset: variant 0
 * reads the preset's name and any other variant reads its prompt. A missing preset or a null field
 * becomes an empty string, which is passed with SnapshotStateKt.structuralEqualityPolicy() to mutableStateOf, and the result of that call is
 * returned.
 */
package app.settings;

import androidx.compose.runtime.SnapshotStateKt;
import app.runtime2.SystemPromptPreset;
import kotlin.jvm.functions.Function0;

public final class FieldTextSupplier implements Function0 {
    public final int variant;
    public final SystemPromptPreset info;

    /**
     * info may be null; both branches check it before reading a field.
     */
    public FieldTextSupplier(final SystemPromptPreset info, final int variant) {
        this.variant = variant;
        this.info = info;
    }

    @Override
    public final Object invoke() {
        final int variant = this.variant;
        switch (variant) {
            case 0: {
                final SystemPromptPreset info = this.info;
                String s;
                if (info != null) {
                    s = info.getName();
                }
                else {
                    s = null;
                }
                // A preset whose name is null is handled exactly like no preset; the prompt branch
                // below applies the same rule.
                if (s == null) {
                    s = "";
                }
                return SnapshotStateKt.mutableStateOf(s, SnapshotStateKt.structuralEqualityPolicy());
            }
            default: {
                final SystemPromptPreset info2 = this.info;
                String s2;
                if (info2 != null) {
                    s2 = info2.getPrompt();
                }
                else {
                    s2 = null;
                }
                if (s2 == null) {
                    s2 = "";
                }
                return SnapshotStateKt.mutableStateOf(s2, SnapshotStateKt.structuralEqualityPolicy());
            }
        }
    }
}
