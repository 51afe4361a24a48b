/*
 * Exposes five shared d_2 values, each made once at class load by passing the matching
 * ModifierExtensions field to e_2.a.
 */
package app.theme;

import E.d_2;
import E.e_2;

public abstract class ThemeIcons {
    public static final d_2 quaternaryIcon;
    public static final d_2 quinaryIcon;
    public static final d_2 primaryIcon = e_2.a(ModifierExtensions.primary);
    public static final d_2 secondaryIcon = e_2.a(ModifierExtensions.secondary);
    public static final d_2 tertiaryIcon = e_2.a(ModifierExtensions.tertiary);

    static {
        quaternaryIcon = e_2.a(ModifierExtensions.quaternary);
        quinaryIcon = e_2.a(ModifierExtensions.quinary);
    }
}
