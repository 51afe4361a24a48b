/*
 * Builds one shared FontListFontFamily at class load from two resource-and-weight entries wrapped by ArraysKt.asList.
 */
package app.theme;

import androidx.compose.ui.text.font.Font;
import androidx.compose.ui.text.font.FontListFontFamily;
import androidx.compose.ui.text.font.FontWeight;
import app.compose.MangledComposablesKt;
import kotlin.collections.ArraysKt;



public abstract class DefaultIcons {
    public static final FontListFontFamily icons;

    static {
        // Two bundled font resources, each paired with its weight
        Font[] entries = {MangledComposablesKt.font(2131230721, FontWeight.Companion.getNormal()), MangledComposablesKt.font(2131230720, FontWeight.Companion.getBold())};
        icons = new FontListFontFamily(ArraysKt.asList(entries));
    }

    /** The file list's settings-file icon (files/FileIcons): the library's Filled.Settings. */
    public static androidx.compose.ui.graphics.vector.ImageVector settingsIcon() {
        return androidx.compose.material.icons.filled.SettingsKt.getSettings(androidx.compose.material.icons.Icons.Filled.INSTANCE);
    }
}
