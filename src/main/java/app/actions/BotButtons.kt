/*
 * Supplies nine fixed composable text-label lambdas, and each shared instance chooses its body by
 * variant. A caller invokes one with a scope, a composer and change flags. Every branch then
 * either skips through composer.U() or emits one or two h6.b text calls. Variants 0–3 take their
 * labels from string resources through UiHelpers.getStringRes, while the rest use fixed literals.
 * Variants 3, 5 and 7 also read theme values through composer.k.
 */
package app.actions

import P.P6
import P.Q6
import P.h6
import app.ui.util.UiHelpers

/**
 * variant picks the branch in invoke. Any value outside 0–7 renders the last branch, the same one
 * TurnOffLabel uses.
 */
class BotButtons(val variant: Int) : Function3<Any, S.r_2, Int, Unit> {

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
    override fun invoke(scope: Any, composer: S.r_2, changed: Int) {
        when (variant) {
            // The mask 0x11 keeps bits 0 and 4. For example, changed = 16 masks to 16 and may
            // skip, while changed = 17 masks to 17 and changed = 0 masks to 0, so both always
            // redraw.
            0 -> if ((changed and 0x11) == 16 && composer.E()) {
                composer.U()
            } else {
                h6.b(UiHelpers.getStringRes(2131755237, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
                        0, null, null, composer, 0, 0, 131070)
            }
            1 -> if ((changed and 0x11) == 16 && composer.E()) {
                composer.U()
            } else {
                h6.b(UiHelpers.getStringRes(2131755219, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
                        0, null, null, composer, 0, 0, 131070)
            }
            2 -> if ((changed and 0x11) == 16 && composer.E()) {
                composer.U()
            } else {
                h6.b(UiHelpers.getStringRes(2131755217, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
                        0, null, null, composer, 0, 0, 131070)
            }
            3 -> if ((changed and 0x11) == 16 && composer.E()) {
                composer.U()
            } else {
                // Unlike variants 0–2, this passes the w field of the composer.k(P.E0_2.a) value
                // as the third argument. Its last mask, 131066, differs from 131070 only in bit 2.
                h6.b(UiHelpers.getStringRes(2131755215, composer), null, (composer.k(P.E0_2.a) as P.C0_2).w, 0L, null, null, null, 0L, null,
                        null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066)
            }
            4 -> if ((changed and 0x11) == 16 && composer.E()) {
                composer.U()
            } else {
                // The text is a fixed literal rather than a resource lookup, so it stays the same
                // whatever the locale. The 6 flag takes the place of the 0 that the resource-based
                // labels pass.
                h6.b("Izinkan berjalan di latar belakang", null, 0L, 0L, null, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070)
            }
            5 -> if ((changed and 0x11) == 16 && composer.E()) {
                composer.U()
            } else {
                // The color comes from the s field of the same theme object that variant 3 reads.
                // The modifier comes from a_2.m, with 24f as its second float.
                val hintColor = (composer.k(P.E0_2.a) as P.C0_2).s
                h6.b("Tidak ada bot atau server yang berjalan.",
                        androidx.compose.foundation.layout.a_2.m(e0.n_2.b, 0.0f, 24f, 1), hintColor, 0L, null, null,
                        null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 54, 0, 131064)
            }
            6 -> if ((changed and 0x11) == 16 && composer.E()) {
                composer.U()
            } else {
                h6.b("Hentikan", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 6, 0, 131070)
            }
            7 -> if ((changed and 0x11) == 16 && composer.E()) {
                composer.U()
            } else {
                // Emits two stacked texts. The first is a heading with style field i and weight
                // R0.z_2.n, offset by a_2.o with 16f. The second is a note with style field l and
                // color field s.
                val typography = Q6.a
                val titleStyle = (composer.k(typography) as P6).i
                val fontWeight = R0.z_2.n
                h6.b("Jalan otomatis saat aplikasi dibuka",
                        androidx.compose.foundation.layout.a_2.o(e0.n_2.b, 0.0f, 16f, 0.0f, 0.0f, 13), 0L, 0L,
                        null, fontWeight, null, 0L, null, null, 0L, 0, false, 0, 0, null, titleStyle, composer, 196662, 0, 65500)
                val noteStyle = (composer.k(typography) as P6).l
                h6.b("Hentikan saja akan menyala lagi saat aplikasi dibuka. Matikan di sini agar tidak jalan otomatis.",
                        null, (composer.k(P.E0_2.a) as P.C0_2).s, 0L, null, null, null, 0L, null, null, 0L, 0, false,
                        0, 0, null, noteStyle, composer, 6, 0, 65530)
            }
            else -> if ((changed and 0x11) == 16 && composer.E()) {
                composer.U()
            } else {
                h6.b("Matikan", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 6, 0, 131070)
            }
        }
    }
}
