/*
 * Immutable set of 26 long slots named for surfaces, foreground shades, borders, accents, diff
 * marks and status states, compared, hashed and printed by value. Fields are declared
 * alphabetically, but the constructor, equals, hashCode and toString all walk them in one fixed
 * order, surface0 through statusUnread, which is also the order palette call sites rely on. Adding
 * a slot therefore means touching the field list, the constructor and all three methods. Otherwise
 * two palettes that differ only in that slot would compare equal.
 */
package app.theme;

import S.n_2;

import l0.t_2;

import r.a_2;

public final class ThemeColors {
    /**
     * All slots are public final and set once in the constructor, so an instance cannot change
     * after construction.
     */
    public final long accent;
    public final long accentBright;
    public final long accentForeground;
    public final long border;
    public final long borderAccent;
    public final long destructive;
    public final long diffAddition;
    public final long diffDeletion;
    public final long foreground;
    public final long foregroundExtraMuted;
    public final long foregroundMuted;
    public final long secondary;
    public final long statusError;
    public final long statusIdle;
    public final long statusPermission;
    public final long statusRunning;
    public final long statusUnread;
    public final long statusWaiting;
    public final long success;
    public final long surface0;
    public final long surface1;
    public final long surface2;
    public final long surface3;
    public final long surface4;
    public final long surfaceSidebar;
    public final long warning;

    /**
     * Takes all 26 slots positionally with no defaults. Since every parameter is a long, a
     * transposed pair still compiles and only shows up as a wrong slot at runtime.
     */
    public ThemeColors(long surface0, long surface1, long surface2, long surface3, long surface4, long surfaceSidebar, long foreground, long foregroundMuted, long foregroundExtraMuted, long border, long borderAccent, long accent, long accentBright, long accentForeground, long secondary, long destructive, long success, long warning, long diffAddition, long diffDeletion, long statusRunning, long statusWaiting, long statusError, long statusPermission, long statusIdle, long statusUnread) {
        this.surface0 = surface0;
        this.surface1 = surface1;
        this.surface2 = surface2;
        this.surface3 = surface3;
        this.surface4 = surface4;
        this.surfaceSidebar = surfaceSidebar;
        this.foreground = foreground;
        this.foregroundMuted = foregroundMuted;
        this.foregroundExtraMuted = foregroundExtraMuted;
        this.border = border;
        this.borderAccent = borderAccent;
        this.accent = accent;
        this.accentBright = accentBright;
        this.accentForeground = accentForeground;
        this.secondary = secondary;
        this.destructive = destructive;
        this.success = success;
        this.warning = warning;
        this.diffAddition = diffAddition;
        this.diffDeletion = diffDeletion;
        this.statusRunning = statusRunning;
        this.statusWaiting = statusWaiting;
        this.statusError = statusError;
        this.statusPermission = statusPermission;
        this.statusIdle = statusIdle;
        this.statusUnread = statusUnread;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // A null argument fails this instanceof test, so equals(null) returns false instead of
        // throwing.
        if (!(other instanceof ThemeColors)) {
            return false;
        }
        ThemeColors themeColors = (ThemeColors) other;
        // Compares slot by slot with t_2.c in constructor order and returns false at the first
        // mismatch, so an instance whose early surface slots differ is rejected without reading
        // the rest.
        return t_2.c(this.surface0, themeColors.surface0) && t_2.c(this.surface1, themeColors.surface1) && t_2.c(this.surface2, themeColors.surface2) && t_2.c(this.surface3, themeColors.surface3) && t_2.c(this.surface4, themeColors.surface4) && t_2.c(this.surfaceSidebar, themeColors.surfaceSidebar) && t_2.c(this.foreground, themeColors.foreground) && t_2.c(this.foregroundMuted, themeColors.foregroundMuted) && t_2.c(this.foregroundExtraMuted, themeColors.foregroundExtraMuted) && t_2.c(this.border, themeColors.border) && t_2.c(this.borderAccent, themeColors.borderAccent) && t_2.c(this.accent, themeColors.accent) && t_2.c(this.accentBright, themeColors.accentBright) && t_2.c(this.accentForeground, themeColors.accentForeground) && t_2.c(this.secondary, themeColors.secondary) && t_2.c(this.destructive, themeColors.destructive) && t_2.c(this.success, themeColors.success) && t_2.c(this.warning, themeColors.warning) && t_2.c(this.diffAddition, themeColors.diffAddition) && t_2.c(this.diffDeletion, themeColors.diffDeletion) && t_2.c(this.statusRunning, themeColors.statusRunning) && t_2.c(this.statusWaiting, themeColors.statusWaiting) && t_2.c(this.statusError, themeColors.statusError) && t_2.c(this.statusPermission, themeColors.statusPermission) && t_2.c(this.statusIdle, themeColors.statusIdle) && t_2.c(this.statusUnread, themeColors.statusUnread);
    }

    @Override
    public final int hashCode() {
        // value is unused
        int i = t_2.h;
        // Starts from surface0's Long.hashCode times 31 and folds surface1 through
        // statusPermission through a_2.b. statusIdle's hash is then added and the sum multiplied
        // by 31, and statusUnread's hash is added last without scaling. Long.hashCode of a value
        // below 2^32 is that value cast to int, so 4278848528 gives -16118768, which becomes
        // -499681808 after the first multiplication by 31.
        return Long.hashCode(this.statusUnread) + ((Long.hashCode(this.statusIdle) + a_2.b(a_2.b(a_2.b(a_2.b(a_2.b(a_2.b(a_2.b(a_2.b(a_2.b(a_2.b(a_2.b(a_2.b(a_2.b(a_2.b(a_2.b(a_2.b(a_2.b(a_2.b(a_2.b(a_2.b(a_2.b(a_2.b(a_2.b(Long.hashCode(this.surface0) * 31, 31, this.surface1), 31, this.surface2), 31, this.surface3), 31, this.surface4), 31, this.surfaceSidebar), 31, this.foreground), 31, this.foregroundMuted), 31, this.foregroundExtraMuted), 31, this.border), 31, this.borderAccent), 31, this.accent), 31, this.accentBright), 31, this.accentForeground), 31, this.secondary), 31, this.destructive), 31, this.success), 31, this.warning), 31, this.diffAddition), 31, this.diffDeletion), 31, this.statusRunning), 31, this.statusWaiting), 31, this.statusError), 31, this.statusPermission)) * 31);
    }

    @Override
    public final String toString() {
        // Prints each slot as its name plus t_2.i formatting, in constructor order. n_2.t opens
        // the builder with two slots, each n_2.z call appends two more plus the next label, and
        // the last two slots are appended directly.
        StringBuilder builder = n_2.t("ThemeColors(surface0=", t_2.i(this.surface0), ", surface1=", t_2.i(this.surface1), ", surface2=");
        n_2.z(builder, t_2.i(this.surface2), ", surface3=", t_2.i(this.surface3), ", surface4=");
        n_2.z(builder, t_2.i(this.surface4), ", surfaceSidebar=", t_2.i(this.surfaceSidebar), ", foreground=");
        n_2.z(builder, t_2.i(this.foreground), ", foregroundMuted=", t_2.i(this.foregroundMuted), ", foregroundExtraMuted=");
        n_2.z(builder, t_2.i(this.foregroundExtraMuted), ", border=", t_2.i(this.border), ", borderAccent=");
        n_2.z(builder, t_2.i(this.borderAccent), ", accent=", t_2.i(this.accent), ", accentBright=");
        n_2.z(builder, t_2.i(this.accentBright), ", accentForeground=", t_2.i(this.accentForeground), ", secondary=");
        n_2.z(builder, t_2.i(this.secondary), ", destructive=", t_2.i(this.destructive), ", success=");
        n_2.z(builder, t_2.i(this.success), ", warning=", t_2.i(this.warning), ", diffAddition=");
        n_2.z(builder, t_2.i(this.diffAddition), ", diffDeletion=", t_2.i(this.diffDeletion), ", statusRunning=");
        n_2.z(builder, t_2.i(this.statusRunning), ", statusWaiting=", t_2.i(this.statusWaiting), ", statusError=");
        n_2.z(builder, t_2.i(this.statusError), ", statusPermission=", t_2.i(this.statusPermission), ", statusIdle=");
        // statusIdle and statusUnread fall outside the paired n_2.z pattern, so their labels are
        // appended here by hand, and a new slot placed after them needs its own label append.
        builder.append(t_2.i(this.statusIdle));
        builder.append(", statusUnread=");
        builder.append(t_2.i(this.statusUnread));
        builder.append(')');
        return builder.toString();
    }
}
