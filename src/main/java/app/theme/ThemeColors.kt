/*
 * Kotlin form of ThemeColors.java (left out of the build as its duplicate): the same 26 colour slots in the same order,
 * surface0 first and statusUnread last. AppTheme reads the slots as Colors and builds a palette with named arguments;
 * ThemePalettes (Java) builds one positionally from packed Color values, which is what ColorKt.Color returns in Java.
 */
package app.theme

import androidx.compose.ui.graphics.Color

/**
 * Each slot arrives as a Long holding a Color's packed 64-bit value. All 26 parameters share one
 * type, so a Java caller that swaps two of them positionally gets no compile error. The order here
 * is therefore part of the contract with ThemePalettes.
 */
class ThemeColors(surface0: Long, surface1: Long, surface2: Long, surface3: Long, surface4: Long, surfaceSidebar: Long, foreground: Long,
        foregroundMuted: Long, foregroundExtraMuted: Long, border: Long, borderAccent: Long, accent: Long,
        accentBright: Long, accentForeground: Long, secondary: Long, destructive: Long, success: Long, warning: Long,
        diffAddition: Long, diffDeletion: Long, statusRunning: Long, statusWaiting: Long, statusError: Long,
        statusPermission: Long, statusIdle: Long, statusUnread: Long) {
    /**
     * In a property initializer the bare name resolves to the constructor parameter, not the
     * property, so each line converts the Long argument. toULong keeps all 64 bits: a packed value
     * with its top bit set arrives as a negative Long and turns back into the same ULong. The
     * round trip through the Color-taking builder therefore loses nothing.
     */
    val surface0 = Color(surface0.toULong())
    val surface1 = Color(surface1.toULong())
    val surface2 = Color(surface2.toULong())
    val surface3 = Color(surface3.toULong())
    val surface4 = Color(surface4.toULong())
    val surfaceSidebar = Color(surfaceSidebar.toULong())
    val foreground = Color(foreground.toULong())
    val foregroundMuted = Color(foregroundMuted.toULong())
    val foregroundExtraMuted = Color(foregroundExtraMuted.toULong())
    val border = Color(border.toULong())
    val borderAccent = Color(borderAccent.toULong())
    val accent = Color(accent.toULong())
    val accentBright = Color(accentBright.toULong())
    val accentForeground = Color(accentForeground.toULong())
    val secondary = Color(secondary.toULong())
    val destructive = Color(destructive.toULong())
    val success = Color(success.toULong())
    val warning = Color(warning.toULong())
    /**
     * The diff slots take their values as given, like every other slot, with no check on alpha or
     * colour space.
     */
    val diffAddition = Color(diffAddition.toULong())
    val diffDeletion = Color(diffDeletion.toULong())
    /**
     * The six status slots, statusRunning through statusUnread, come last, so a palette built
     * positionally must end with them in this order.
     */
    val statusRunning = Color(statusRunning.toULong())
    val statusWaiting = Color(statusWaiting.toULong())
    val statusError = Color(statusError.toULong())
    val statusPermission = Color(statusPermission.toULong())
    val statusIdle = Color(statusIdle.toULong())
    /**
     * statusUnread is the 26th and final slot. Adding a slot means changing this constructor, the
     * Color-taking builder and every positional caller together.
     */
    val statusUnread = Color(statusUnread.toULong())
}

/** Builds a palette from Colors, by slot name. */
fun ThemeColors(surface0: Color, surface1: Color, surface2: Color, surface3: Color, surface4: Color, surfaceSidebar:
        Color, foreground: Color, foregroundMuted: Color, foregroundExtraMuted: Color, border: Color, borderAccent:
        Color, accent: Color, accentBright: Color, accentForeground: Color, secondary: Color, destructive: Color,
        success: Color, warning: Color, diffAddition: Color, diffDeletion: Color, statusRunning: Color, statusWaiting:
        Color, statusError: Color, statusPermission: Color, statusIdle: Color, statusUnread: Color) =
    ThemeColors(surface0.value.toLong(), surface1.value.toLong(), surface2.value.toLong(), surface3.value.toLong(),
            surface4.value.toLong(), surfaceSidebar.value.toLong(), foreground.value.toLong(),
            foregroundMuted.value.toLong(), foregroundExtraMuted.value.toLong(), border.value.toLong(),
            borderAccent.value.toLong(), accent.value.toLong(), accentBright.value.toLong(),
            accentForeground.value.toLong(), secondary.value.toLong(), destructive.value.toLong(),
            success.value.toLong(), warning.value.toLong(), diffAddition.value.toLong(), diffDeletion.value.toLong(),
            statusRunning.value.toLong(), statusWaiting.value.toLong(), statusError.value.toLong(),
            statusPermission.value.toLong(), statusIdle.value.toLong(), statusUnread.value.toLong())
