/*
 * Builds, once at class load, an array indexed by SupportState ordinal that switch statements use
 * to turn a state into a case label.
 */
package app.archive;

public abstract class ActionMapping {
    // Ordinal lookup table used by switches over SupportState.
    public static final int[] $SwitchMap$app$archive$SupportState;

    static {
        // Slots not set below stay 0, which no case label uses. Entries 0 and 1 become labels 1
        // and 2, and a NoSuchFieldError in either step leaves that slot at 0.
        int[] map = new int[SupportState.values().length];
        try {
            SupportState state = SupportState.UNSUPPORTED;
            map[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SupportState state = SupportState.UNSUPPORTED;
            map[1] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$archive$SupportState = map;
    }
}
