/*
 * Exposes five shared RoundedCornerShape values, each made once at class load by passing the matching
 * ModifierExtensions field to RoundedCornerShape.
 */
package app.theme;

import androidx.compose.foundation.shape.RoundedCornerShape;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;


public abstract class ThemeIcons {
    public static final RoundedCornerShape quaternaryIcon;
    public static final RoundedCornerShape quinaryIcon;
    public static final RoundedCornerShape primaryIcon = RoundedCornerShapeKt.RoundedCornerShape(ModifierExtensions.primary);
    public static final RoundedCornerShape secondaryIcon = RoundedCornerShapeKt.RoundedCornerShape(ModifierExtensions.secondary);
    public static final RoundedCornerShape tertiaryIcon = RoundedCornerShapeKt.RoundedCornerShape(ModifierExtensions.tertiary);

    static {
        quaternaryIcon = RoundedCornerShapeKt.RoundedCornerShape(ModifierExtensions.quaternary);
        quinaryIcon = RoundedCornerShapeKt.RoundedCornerShape(ModifierExtensions.quinary);
    }
}
