/*
 * Defines six fixed ThemeColors palettes, each built once at class load from 26 positional
 * arguments. Arguments map to constructor parameters by position alone, surface0 first and
 * statusUnread last, so inserting or swapping one shifts every later slot without a compile error.
 * Every slot goes through Color(Long) with a long literal except diffAddition and diffDeletion, the 19th
 * and 20th, which go through Color(Int) with an int.
 */
package app.theme;

import androidx.compose.ui.graphics.ColorKt;


public abstract class ThemePalettes {
    /**
     * statusRunning, statusWaiting, statusError, statusPermission and statusUnread take the same
     * literals in all six palettes here, and only statusIdle varies, so changing a shared status
     * value means editing every palette line.
     */
    public static final ThemeColors defaultColors = new ThemeColors(ColorKt.Color(4278848528L), ColorKt.Color(4279506716L), ColorKt.Color(4280033319L), ColorKt.Color(4280559664L), ColorKt.Color(4281086266L), ColorKt.Color(4279243544L), ColorKt.Color(4293717486L), ColorKt.Color(4288324012L), ColorKt.Color(4284244848L), ColorKt.Color(4280954679L), ColorKt.Color(4282007624L), ColorKt.Color(4287334399L), ColorKt.Color(4290361087L), ColorKt.Color(4278848528L), ColorKt.Color(4285507747L), ColorKt.Color(4293947768L), ColorKt.Color(4285517719L), ColorKt.Color(4293112641L), ColorKt.Color(711970711), ColorKt.Color(720400760), ColorKt.Color(4283215696L), ColorKt.Color(4280391411L), ColorKt.Color(4294198070L), ColorKt.Color(4294951175L), ColorKt.Color(4285887861L), ColorKt.Color(4283207158L));
    /**
     * Unlike the other palettes, accentForeground here repeats the surface1 literal instead of the
     * surface0 one, and border repeats surface4.
     */
    public static final ThemeColors brightColors = new ThemeColors(ColorKt.Color(4294638330L), ColorKt.Color(4294967295L), ColorKt.Color(4293980400L), ColorKt.Color(4293454056L), ColorKt.Color(4292927712L), ColorKt.Color(4294309365L), ColorKt.Color(4279900698L), ColorKt.Color(4284900966L), ColorKt.Color(4288256409L), ColorKt.Color(4292927712L), ColorKt.Color(4291875024L), ColorKt.Color(4283385573L), ColorKt.Color(4284704497L), ColorKt.Color(4294967295L), ColorKt.Color(4283076772L), ColorKt.Color(4292621637L), ColorKt.Color(4280854341L), ColorKt.Color(4294951175L), ColorKt.Color(707307333), ColorKt.Color(719074629), ColorKt.Color(4283215696L), ColorKt.Color(4280391411L), ColorKt.Color(4294198070L), ColorKt.Color(4294951175L), ColorKt.Color(4288585374L), ColorKt.Color(4283207158L));
    /**
     * Slots that repeat another slot's literal, such as border with surface4, secondary with
     * foregroundMuted and statusIdle with foregroundExtraMuted, are still separate arguments, so
     * editing one leaves the other unchanged.
     */
    public static final ThemeColors mutedColors = new ThemeColors(ColorKt.Color(4279769115L), ColorKt.Color(4280163874L), ColorKt.Color(4280756010L), ColorKt.Color(4281216563L), ColorKt.Color(4282335046L), ColorKt.Color(4279505942L), ColorKt.Color(4294638330L), ColorKt.Color(4288782762L), ColorKt.Color(4285624698L), ColorKt.Color(4282335046L), ColorKt.Color(4283585115L), ColorKt.Color(4287280376L), ColorKt.Color(4289645562L), ColorKt.Color(4279769115L), ColorKt.Color(4288782762L), ColorKt.Color(4293870660L), ColorKt.Color(4280468830L), ColorKt.Color(4293571336L), ColorKt.Color(706921822), ColorKt.Color(720323652), ColorKt.Color(4283215696L), ColorKt.Color(4280391411L), ColorKt.Color(4294198070L), ColorKt.Color(4294951175L), ColorKt.Color(4285624698L), ColorKt.Color(4283207158L));
    /**
     * Here border repeats the surface3 literal and statusIdle repeats the foregroundExtraMuted
     * literal.
     */
    public static final ThemeColors warmColors = new ThemeColors(ColorKt.Color(4279638048L), ColorKt.Color(4280033066L), ColorKt.Color(4280493877L), ColorKt.Color(4280954688L), ColorKt.Color(4281546829L), ColorKt.Color(4279374876L), ColorKt.Color(4293454576L), ColorKt.Color(4287336608L), ColorKt.Color(4284112752L), ColorKt.Color(4280954688L), ColorKt.Color(4282007637L), ColorKt.Color(4286356728L), ColorKt.Color(4288525562L), ColorKt.Color(4279638048L), ColorKt.Color(4285237928L), ColorKt.Color(4292894832L), ColorKt.Color(4284530832L), ColorKt.Color(4291864640L), ColorKt.Color(710983824), ColorKt.Color(719347824), ColorKt.Color(4283215696L), ColorKt.Color(4280391411L), ColorKt.Color(4294198070L), ColorKt.Color(4294951175L), ColorKt.Color(4284112752L), ColorKt.Color(4283207158L));
    public static final ThemeColors coolColors = new ThemeColors(ColorKt.Color(4280163354L), ColorKt.Color(4280689698L), ColorKt.Color(4281216041L), ColorKt.Color(4281873714L), ColorKt.Color(4282662972L), ColorKt.Color(4279900182L), ColorKt.Color(4293979624L), ColorKt.Color(4289241758L), ColorKt.Color(4286083436L), ColorKt.Color(4281873714L), ColorKt.Color(4283057472L), ColorKt.Color(4292441943L), ColorKt.Color(4293432687L), ColorKt.Color(4280163354L), ColorKt.Color(4289241758L), ColorKt.Color(4292894816L), ColorKt.Color(4284526720L), ColorKt.Color(4291862592L), ColorKt.Color(710979712), ColorKt.Color(719347808), ColorKt.Color(4283215696L), ColorKt.Color(4280391411L), ColorKt.Color(4294198070L), ColorKt.Color(4294951175L), ColorKt.Color(4286083436L), ColorKt.Color(4283207158L));
    public static final ThemeColors contrastColors = new ThemeColors(ColorKt.Color(4280822836L), ColorKt.Color(4281086266L), ColorKt.Color(4281546818L), ColorKt.Color(4282007628L), ColorKt.Color(4282665816L), ColorKt.Color(4280493870L), ColorKt.Color(4292665316L), ColorKt.Color(4288521652L), ColorKt.Color(4285232005L), ColorKt.Color(4282007628L), ColorKt.Color(4283060834L), ColorKt.Color(4287214842L), ColorKt.Color(4289054972L), ColorKt.Color(4280822836L), ColorKt.Color(4288521652L), ColorKt.Color(4292897909L), ColorKt.Color(4288201593L), ColorKt.Color(4293247099L), ColorKt.Color(714654585), ColorKt.Color(719350901), ColorKt.Color(4283215696L), ColorKt.Color(4280391411L), ColorKt.Color(4294198070L), ColorKt.Color(4294951175L), ColorKt.Color(4285232005L), ColorKt.Color(4283207158L));
    /** The palettes under the names AppTheme reads them by. */
    public static final ThemeColors Default = defaultColors;
    public static final ThemeColors BrightVelvet = brightColors;
    public static final ThemeColors Muted = mutedColors;
    public static final ThemeColors Warm = warmColors;
    public static final ThemeColors Cool = coolColors;
    public static final ThemeColors Contrast = contrastColors;
}
