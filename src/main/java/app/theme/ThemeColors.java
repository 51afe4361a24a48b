/*
 * Immutable set of 26 long slots named for surfaces, foreground shades, borders, accents, diff
 * marks and status states, compared, hashed and printed by value. Fields are declared
 * alphabetically, but the constructor, equals, hashCode and toString all walk them in one fixed
 * order, surface0 through statusUnread, which is also the order palette call sites rely on. Adding
 * a slot therefore means touching the field list, the constructor and all three methods. Otherwise
 * two palettes that differ only in that slot would compare equal.
 */
package app.theme;

import app.compose.MangledComposablesKt;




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
        // Compares slot by slot with == in constructor order and returns false at the first
        // mismatch, so an instance whose early surface slots differ is rejected without reading
        // the rest.
        return this.surface0 == themeColors.surface0 && this.surface1 == themeColors.surface1 && this.surface2 == themeColors.surface2 && this.surface3 == themeColors.surface3 && this.surface4 == themeColors.surface4 && this.surfaceSidebar == themeColors.surfaceSidebar && this.foreground == themeColors.foreground && this.foregroundMuted == themeColors.foregroundMuted && this.foregroundExtraMuted == themeColors.foregroundExtraMuted && this.border == themeColors.border && this.borderAccent == themeColors.borderAccent && this.accent == themeColors.accent && this.accentBright == themeColors.accentBright && this.accentForeground == themeColors.accentForeground && this.secondary == themeColors.secondary && this.destructive == themeColors.destructive && this.success == themeColors.success && this.warning == themeColors.warning && this.diffAddition == themeColors.diffAddition && this.diffDeletion == themeColors.diffDeletion && this.statusRunning == themeColors.statusRunning && this.statusWaiting == themeColors.statusWaiting && this.statusError == themeColors.statusError && this.statusPermission == themeColors.statusPermission && this.statusIdle == themeColors.statusIdle && this.statusUnread == themeColors.statusUnread;
    }

    @Override
    public final int hashCode() {
        // Starts from surface0's Long.hashCode times 31 and folds surface1 through
        // statusPermission. statusIdle's hash is then added and the sum multiplied
        // by 31, and statusUnread's hash is added last without scaling. Long.hashCode of a value
        // below 2^32 is that value cast to int, so 4278848528 gives -16118768, which becomes
        // -499681808 after the first multiplication by 31.
        return Long.hashCode(this.statusUnread) + ((Long.hashCode(this.statusIdle) + ((((((((((((((((((((((((((((((((((((((((((((((Long.hashCode(this.surface0) * 31 + Long.hashCode(this.surface1)) * 31) + Long.hashCode(this.surface2)) * 31) + Long.hashCode(this.surface3)) * 31) + Long.hashCode(this.surface4)) * 31) + Long.hashCode(this.surfaceSidebar)) * 31) + Long.hashCode(this.foreground)) * 31) + Long.hashCode(this.foregroundMuted)) * 31) + Long.hashCode(this.foregroundExtraMuted)) * 31) + Long.hashCode(this.border)) * 31) + Long.hashCode(this.borderAccent)) * 31) + Long.hashCode(this.accent)) * 31) + Long.hashCode(this.accentBright)) * 31) + Long.hashCode(this.accentForeground)) * 31) + Long.hashCode(this.secondary)) * 31) + Long.hashCode(this.destructive)) * 31) + Long.hashCode(this.success)) * 31) + Long.hashCode(this.warning)) * 31) + Long.hashCode(this.diffAddition)) * 31) + Long.hashCode(this.diffDeletion)) * 31) + Long.hashCode(this.statusRunning)) * 31) + Long.hashCode(this.statusWaiting)) * 31) + Long.hashCode(this.statusError)) * 31) + Long.hashCode(this.statusPermission)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        // Prints each slot as its name plus Color.toString formatting, in constructor order. new StringBuilder opens
        // the builder with two slots, each append chain appends two more plus the next label, and
        // the last two slots are appended directly.
        StringBuilder builder = new StringBuilder("ThemeColors(surface0=").append(MangledComposablesKt.colorToString(this.surface0)).append(", surface1=").append(MangledComposablesKt.colorToString(this.surface1)).append(", surface2=");
        builder.append(MangledComposablesKt.colorToString(this.surface2)).append(", surface3=").append(MangledComposablesKt.colorToString(this.surface3)).append(", surface4=");
        builder.append(MangledComposablesKt.colorToString(this.surface4)).append(", surfaceSidebar=").append(MangledComposablesKt.colorToString(this.surfaceSidebar)).append(", foreground=");
        builder.append(MangledComposablesKt.colorToString(this.foreground)).append(", foregroundMuted=").append(MangledComposablesKt.colorToString(this.foregroundMuted)).append(", foregroundExtraMuted=");
        builder.append(MangledComposablesKt.colorToString(this.foregroundExtraMuted)).append(", border=").append(MangledComposablesKt.colorToString(this.border)).append(", borderAccent=");
        builder.append(MangledComposablesKt.colorToString(this.borderAccent)).append(", accent=").append(MangledComposablesKt.colorToString(this.accent)).append(", accentBright=");
        builder.append(MangledComposablesKt.colorToString(this.accentBright)).append(", accentForeground=").append(MangledComposablesKt.colorToString(this.accentForeground)).append(", secondary=");
        builder.append(MangledComposablesKt.colorToString(this.secondary)).append(", destructive=").append(MangledComposablesKt.colorToString(this.destructive)).append(", success=");
        builder.append(MangledComposablesKt.colorToString(this.success)).append(", warning=").append(MangledComposablesKt.colorToString(this.warning)).append(", diffAddition=");
        builder.append(MangledComposablesKt.colorToString(this.diffAddition)).append(", diffDeletion=").append(MangledComposablesKt.colorToString(this.diffDeletion)).append(", statusRunning=");
        builder.append(MangledComposablesKt.colorToString(this.statusRunning)).append(", statusWaiting=").append(MangledComposablesKt.colorToString(this.statusWaiting)).append(", statusError=");
        builder.append(MangledComposablesKt.colorToString(this.statusError)).append(", statusPermission=").append(MangledComposablesKt.colorToString(this.statusPermission)).append(", statusIdle=");
        // statusIdle and statusUnread fall outside the paired append pattern, so their labels are
        // appended here by hand, and a new slot placed after them needs its own label append.
        builder.append(MangledComposablesKt.colorToString(this.statusIdle));
        builder.append(", statusUnread=");
        builder.append(MangledComposablesKt.colorToString(this.statusUnread));
        builder.append(')');
        return builder.toString();
    }
}
