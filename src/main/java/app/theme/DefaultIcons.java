/*
 * Builds one shared s_2 at class load from two resource-and-weight entries wrapped by l_2.g0.
 */
package app.theme;

import B3.G_2;
import B3.l_2;

import R0.F_2;
import R0.s_2;
import R0.z_2;

public abstract class DefaultIcons {
    public static final s_2 icons;

    static {
        // Two bundled font resources, each paired with its weight
        F_2[] entries = {G_2.a(2131230721, z_2.l), G_2.a(2131230720, z_2.o)};
        icons = new s_2(l_2.g0(entries));
    }
}
