/*
 * Builds one shared FontListFontFamily at class load from two resource-and-weight entries wrapped by B3.l_2.g0.
 */
package app.theme;

import androidx.compose.ui.text.font.Font;
import androidx.compose.ui.text.font.FontListFontFamily;
import kotlin.collections.ArraysKt;



public abstract class DefaultIcons {
    public static final FontListFontFamily icons;

    static {
        // Two bundled font resources, each paired with its weight
        Font[] entries = {B3.G_2.a(2131230721, R0.z_2.l), B3.G_2.a(2131230720, R0.z_2.o)};
        icons = new FontListFontFamily(ArraysKt.asList(entries));
    }
}
