/*
 * Supplies nine fixed composable text-label lambdas, and each shared instance chooses its body by
 * variant. A caller invokes one with a scope, a composer and change flags. Every branch then
 * either skips through composer.skipToGroupEnd() or emits one or two h6.b text calls. Variants 0–3 take their
 * labels from string resources through UiHelpers.getStringRes, while the rest use fixed literals.
 * Variants 3, 5 and 7 also read theme values through composer.k.
 */
package app.actions

import androidx.compose.material3.Typography
import app.ui.util.UiHelpers
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalColorScheme
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.Text
import app.compose.composeCall

/**
 * variant picks the branch in invoke. Any value outside 0–7 renders the last branch, the same one
 * TurnOffLabel uses.
 */
class BotButtons(val variant: Int) : Function3<Any, Composer, Int, Unit> {

    companion object {
        @JvmField val TextButtonLabel = BotButtons(0)
        @JvmField val OutlinedButtonLabel = BotButtons(1)
        @JvmField val AlternateTextButtonLabel = BotButtons(2)
        @JvmField val AccentOutlinedButtonLabel = BotButtons(3)
        @JvmField val AllowBackgroundLabel = BotButtons(4)
        @JvmField val NoRunningItem = BotButtons(5)
        @JvmField val StopLabel = BotButtons(6)
        @JvmField val AutoStartItem = BotButtons(7)
        @JvmField val TurnOffLabel = BotButtons(8)
    }

    // Each branch skips to the group end when nothing changed and the composer allows skipping.
    override fun invoke(scope: Any, composer: Composer, changed: Int) {
        when (variant) {
            // The mask 0x11 keeps bits 0 and 4. For example, changed = 16 masks to 16 and may
            // skip, while changed = 17 masks to 17 and changed = 0 masks to 0, so both always
            // redraw.
            0 -> if ((changed and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                composeCall(composer, 0) { Text(UiHelpers.getStringRes(2131755237, composer)) }
            }
            1 -> if ((changed and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                composeCall(composer, 0) { Text(UiHelpers.getStringRes(2131755219, composer)) }
            }
            2 -> if ((changed and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                composeCall(composer, 0) { Text(UiHelpers.getStringRes(2131755217, composer)) }
            }
            3 -> if ((changed and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // Unlike variants 0–2, this passes the w field of the composer.consume(LocalColorScheme) value
                // as the third argument. Its last mask, 131066, differs from 131070 only in bit 2.
                composeCall(composer, 0) { Text(UiHelpers.getStringRes(2131755215, composer), color = (composer.consume(LocalColorScheme) as ColorScheme).error) }
            }
            4 -> if ((changed and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // The text is a fixed literal rather than a resource lookup, so it stays the same
                // whatever the locale. The 6 flag takes the place of the 0 that the resource-based
                // labels pass.
                composeCall(composer, 0) { Text("Izinkan berjalan di latar belakang") }
            }
            5 -> if ((changed and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // The color comes from the s field of the same theme object that variant 3 reads.
                // The modifier comes from a_2.m, with 24f as its second float.
                val hintColor = (composer.consume(LocalColorScheme) as ColorScheme).onSurfaceVariant
                composeCall(composer, 0) { Text("Tidak ada bot atau server yang berjalan.", modifier = Modifier.padding(vertical = 24.dp), color = hintColor) }
            }
            6 -> if ((changed and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                composeCall(composer, 0) { Text("Hentikan") }
            }
            7 -> if ((changed and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // Emits two stacked texts. The first is a heading with style field i and weight
                // FontWeight.n, offset by a_2.o with 16f. The second is a note with style field l and
                // color field s.
                val typography = LocalTypography
                val titleStyle = (composer.consume(typography) as Typography).titleSmall
                val fontWeight = FontWeight.n
                composeCall(composer, 0) { Text("Jalan otomatis saat aplikasi dibuka", modifier = Modifier.padding(top = 16.dp), fontWeight = fontWeight, style = titleStyle) }
                val noteStyle = (composer.consume(typography) as Typography).bodySmall
                composeCall(composer, 0) { Text("Hentikan saja akan menyala lagi saat aplikasi dibuka. Matikan di sini agar tidak jalan otomatis.", color = (composer.consume(LocalColorScheme) as ColorScheme).onSurfaceVariant, style = noteStyle) }
            }
            else -> if ((changed and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                composeCall(composer, 0) { Text("Matikan") }
            }
        }
    }
}
