/*
 * An outlined step of lowered Compose code (settings2/SettingsScreenContent): it closes the current
 * replace group, opens the next one under its key and reads that group's remembered value.
 */
package foundation;

import androidx.compose.runtime.Composer;

public final class GroupOutline {
    private GroupOutline() {
    }

    /** [ended] is the value the lowered code passes for the group end (false: a replace group). */
    public static Object rememberedValueInNewGroup(int key, Composer composer, boolean ended) {
        composer.endReplaceGroup();
        composer.startReplaceGroup(key);
        return composer.rememberedValue();
    }
}
