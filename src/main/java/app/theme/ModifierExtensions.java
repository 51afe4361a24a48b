/*
 * The five corner radii (in dp) that ThemeIcons turns into shared RoundedCornerShapes, smallest first.
 */
package app.theme;

public abstract class ModifierExtensions {
    public static final float primary = 4.0f;
    public static final float secondary = 8.0f;
    public static final float tertiary = 12.0f;
    public static final float quaternary = 16.0f;
    public static final float quinary = 28.0f;
}
