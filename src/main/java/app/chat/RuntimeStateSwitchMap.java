/*
 * Static table, filled once when the class loads and sized to the number of CachedCatalog
 * constants.
 */
package app.chat;

/** Switch table for {@link CachedCatalog} ordinals. */
public abstract class RuntimeStateSwitchMap {
    public static final int[] $SwitchMap$app$chat$CachedCatalog;

    static {
        // Slots 6 and 7 get 1 and 2; every other slot stays 0, which a switch over this table
        // treats as no matching case.
        int[] map = new int[CachedCatalog.values().length];
        try {
            CachedCatalog constant = CachedCatalog.RUNTIME_NOT_READY;
            map[6] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CachedCatalog constant = CachedCatalog.RUNTIME_NOT_READY;
            map[7] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$chat$CachedCatalog = map;
    }
}
