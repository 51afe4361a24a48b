/*
 * Outlined steps of the lowered settings destination (SettingsScreenContent): the route content's
 * parameter check, and the close of one replace group with the open of the next keyed on a value.
 */
package app.settings2;

import androidx.compose.runtime.Composer;
import kotlin.jvm.internal.Intrinsics;

final class ComposableOutline {
    private ComposableOutline() {
    }

    /** The route content's scope and back-stack entry must be there; the changed flags are not read. */
    static void checkComposableParams(Number flags, Object scope, String scopeName, Object entry, String entryName) {
        Intrinsics.checkNotNullParameter(scope, scopeName);
        Intrinsics.checkNotNullParameter(entry, entryName);
    }

    /** Ends the current replace group, starts the one under [key] and tells whether [value] changed there. */
    static boolean endGroupAndCheckChanged(Composer composer, boolean ended, int key, Object value) {
        composer.endReplaceGroup();
        composer.startReplaceGroup(key);
        return composer.changed(value);
    }
}
