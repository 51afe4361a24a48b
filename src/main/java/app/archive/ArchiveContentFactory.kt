/*
 * Supplies Compose content blocks for the archive views: three button labels, a padded list header
 * and a list spacer, each chosen by the variant fixed at construction. Compose calls invoke with a
 * scope, the current Composer and change flags; every branch first decides whether it may skip,
 * then emits a Text or a Spacer through that composer. The companion holds one shared
 * instance per variant, so callers reuse the same objects.
 */
package app.archive

import androidx.compose.foundation.layout.RowScope as ButtonScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.ui.Modifier
import app.compose.composeCall
import app.theme.SpacingDefaults
import app.ui.util.UiHelpers

@OptIn(InternalComposeApi::class)
class ArchiveContentFactory(
    val variant: Int,
) : Function3<Any?, Any?, Any?, Unit> {
    /**
     * Arguments arrive untyped: p1 is cast only to check the expected scope, p2 is the Composer
     * and p3 is a number of change bits; a wrong type fails the cast.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (variant) {
            0 -> {
                p1 as ButtonScope
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                // Skips only when bit 0x10 is set, bit 0x01 is clear and the composer allows
                // skipping, keeping the earlier output; for example changed = 16 may skip, while
                // 17 or 0 always redraw.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Only this label reads the scheme's primary colour; variants 1 and 2 leave
                    // the color argument unset.
                    val text = UiHelpers.getStringRes(2131755167, composer)
                    composeCall(composer, 0) { Text(
                        text = text,
                        color = MaterialTheme.colorScheme.primary,
                    ) }
                }
            }
            1 -> {
                p1 as ButtonScope
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val text = UiHelpers.getStringRes(2131755237, composer)
                    composeCall(composer, 0) { Text(
                        text = text,
                    ) }
                }
            }
            2 -> {
                p1 as ButtonScope
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val text = UiHelpers.getStringRes(2131755162, composer)
                    composeCall(composer, 0) { Text(
                        text = text,
                    ) }
                }
            }
            // Variant 3 and the final branch take a LazyItemScope instead of a ButtonScope.
            3 -> {
                p1 as LazyItemScope
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val text = UiHelpers.getStringRes(2131755610, composer)
                    // Typography and colors come from composition locals, so the header uses
                    // whatever values are provided above it.
                    val style = composeCall(composer, 0) { MaterialTheme.typography.titleSmall }
                    val color = composeCall(composer, 0) { MaterialTheme.colorScheme.onSurfaceVariant }
                    composeCall(composer, 0) { Text(
                        text = text,
                        modifier = Modifier.padding(
                            SpacingDefaults.headerHorizontal,
                            SpacingDefaults.headerVertical,
                        ),
                        color = color,
                        style = style,
                    ) }
                }
            }
            else -> {
                // Every variant other than 0 to 3 lands here, so any number past 3 draws a spacer.
                p1 as LazyItemScope
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composeCall(composer, 0) { Spacer(
                        modifier = Modifier.height(SpacingDefaults.itemGap),
                    ) }
                }
            }
        }
    }

    companion object {
        val textButtonLabel = ArchiveContentFactory(0)
        val textButtonAltLabel = ArchiveContentFactory(1)
        val filledTonalButtonLabel = ArchiveContentFactory(2)
        val listItemLabel = ArchiveContentFactory(3)
        val listItemSpacer = ArchiveContentFactory(4)
    }
}
