/*
 * Defines six fixed ThemeColors palettes, each built once at class load from 26 positional
 * arguments. Arguments map to constructor parameters by position alone, surface0 first and
 * statusUnread last, so inserting or swapping one shifts every later slot without a compile error.
 * Every slot goes through J_2.d with a long literal except diffAddition and diffDeletion, the 19th
 * and 20th, which go through J_2.c with an int.
 */
package app.theme;

import l0.J_2;

public abstract class ThemePalettes {
    /**
     * statusRunning, statusWaiting, statusError, statusPermission and statusUnread take the same
     * literals in all six palettes here, and only statusIdle varies, so changing a shared status
     * value means editing every palette line.
     */
    public static final ThemeColors defaultColors = new ThemeColors(J_2.d(4278848528L), J_2.d(4279506716L), J_2.d(4280033319L), J_2.d(4280559664L), J_2.d(4281086266L), J_2.d(4279243544L), J_2.d(4293717486L), J_2.d(4288324012L), J_2.d(4284244848L), J_2.d(4280954679L), J_2.d(4282007624L), J_2.d(4287334399L), J_2.d(4290361087L), J_2.d(4278848528L), J_2.d(4285507747L), J_2.d(4293947768L), J_2.d(4285517719L), J_2.d(4293112641L), J_2.c(711970711), J_2.c(720400760), J_2.d(4283215696L), J_2.d(4280391411L), J_2.d(4294198070L), J_2.d(4294951175L), J_2.d(4285887861L), J_2.d(4283207158L));
    /**
     * Unlike the other palettes, accentForeground here repeats the surface1 literal instead of the
     * surface0 one, and border repeats surface4.
     */
    public static final ThemeColors brightColors = new ThemeColors(J_2.d(4294638330L), J_2.d(4294967295L), J_2.d(4293980400L), J_2.d(4293454056L), J_2.d(4292927712L), J_2.d(4294309365L), J_2.d(4279900698L), J_2.d(4284900966L), J_2.d(4288256409L), J_2.d(4292927712L), J_2.d(4291875024L), J_2.d(4283385573L), J_2.d(4284704497L), J_2.d(4294967295L), J_2.d(4283076772L), J_2.d(4292621637L), J_2.d(4280854341L), J_2.d(4294951175L), J_2.c(707307333), J_2.c(719074629), J_2.d(4283215696L), J_2.d(4280391411L), J_2.d(4294198070L), J_2.d(4294951175L), J_2.d(4288585374L), J_2.d(4283207158L));
    /**
     * Slots that repeat another slot's literal, such as border with surface4, secondary with
     * foregroundMuted and statusIdle with foregroundExtraMuted, are still separate arguments, so
     * editing one leaves the other unchanged.
     */
    public static final ThemeColors mutedColors = new ThemeColors(J_2.d(4279769115L), J_2.d(4280163874L), J_2.d(4280756010L), J_2.d(4281216563L), J_2.d(4282335046L), J_2.d(4279505942L), J_2.d(4294638330L), J_2.d(4288782762L), J_2.d(4285624698L), J_2.d(4282335046L), J_2.d(4283585115L), J_2.d(4287280376L), J_2.d(4289645562L), J_2.d(4279769115L), J_2.d(4288782762L), J_2.d(4293870660L), J_2.d(4280468830L), J_2.d(4293571336L), J_2.c(706921822), J_2.c(720323652), J_2.d(4283215696L), J_2.d(4280391411L), J_2.d(4294198070L), J_2.d(4294951175L), J_2.d(4285624698L), J_2.d(4283207158L));
    /**
     * Here border repeats the surface3 literal and statusIdle repeats the foregroundExtraMuted
     * literal.
     */
    public static final ThemeColors warmColors = new ThemeColors(J_2.d(4279638048L), J_2.d(4280033066L), J_2.d(4280493877L), J_2.d(4280954688L), J_2.d(4281546829L), J_2.d(4279374876L), J_2.d(4293454576L), J_2.d(4287336608L), J_2.d(4284112752L), J_2.d(4280954688L), J_2.d(4282007637L), J_2.d(4286356728L), J_2.d(4288525562L), J_2.d(4279638048L), J_2.d(4285237928L), J_2.d(4292894832L), J_2.d(4284530832L), J_2.d(4291864640L), J_2.c(710983824), J_2.c(719347824), J_2.d(4283215696L), J_2.d(4280391411L), J_2.d(4294198070L), J_2.d(4294951175L), J_2.d(4284112752L), J_2.d(4283207158L));
    public static final ThemeColors coolColors = new ThemeColors(J_2.d(4280163354L), J_2.d(4280689698L), J_2.d(4281216041L), J_2.d(4281873714L), J_2.d(4282662972L), J_2.d(4279900182L), J_2.d(4293979624L), J_2.d(4289241758L), J_2.d(4286083436L), J_2.d(4281873714L), J_2.d(4283057472L), J_2.d(4292441943L), J_2.d(4293432687L), J_2.d(4280163354L), J_2.d(4289241758L), J_2.d(4292894816L), J_2.d(4284526720L), J_2.d(4291862592L), J_2.c(710979712), J_2.c(719347808), J_2.d(4283215696L), J_2.d(4280391411L), J_2.d(4294198070L), J_2.d(4294951175L), J_2.d(4286083436L), J_2.d(4283207158L));
    public static final ThemeColors contrastColors = new ThemeColors(J_2.d(4280822836L), J_2.d(4281086266L), J_2.d(4281546818L), J_2.d(4282007628L), J_2.d(4282665816L), J_2.d(4280493870L), J_2.d(4292665316L), J_2.d(4288521652L), J_2.d(4285232005L), J_2.d(4282007628L), J_2.d(4283060834L), J_2.d(4287214842L), J_2.d(4289054972L), J_2.d(4280822836L), J_2.d(4288521652L), J_2.d(4292897909L), J_2.d(4288201593L), J_2.d(4293247099L), J_2.c(714654585), J_2.c(719350901), J_2.d(4283215696L), J_2.d(4280391411L), J_2.d(4294198070L), J_2.d(4294951175L), J_2.d(4285232005L), J_2.d(4283207158L));
}
