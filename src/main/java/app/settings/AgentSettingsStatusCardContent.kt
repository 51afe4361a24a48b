/*
 * Renders the status card body for one of two agent kinds inside a Box scope, following the
 * Compose composer protocol. When the changed flags show that nothing changed and the composer
 * allows skipping, it skips to the group end. Otherwise the variant chooses between the Claude
 * Code and Antigravity status content. Both get the same slots and callbacks, with kind cast to
 * that variant's state type.
 */
package app.settings

import app.common.AntigravityStatusContent
import app.compose.Composer
import app.runtime2.AntigravityControllerState
import app.runtime2.ClaudeCodeUiState
import app.ui.layout.Box
import app.util.ClaudeCodeStatusContent

internal class AgentSettingsStatusCardContent(
    private val kind: Any,
    private val primarySlot: () -> Unit,
    private val secondarySlot: () -> Unit,
    private val onAction: (String) -> Unit,
    private val trailingSlot: () -> Unit,
    private val onClick: (String) -> Unit,
    private val contentSlot: () -> Unit,
    private val footerSlot: () -> Unit,
    private val onValueChange: (String) -> Unit,
    private val variant: Int,
) : (Box, Composer, Int) -> Unit {
    /**
     * kind must be a ClaudeCodeUiState when variant is 0 and an AntigravityControllerState for any
     * other value; a mismatch makes the unchecked as cast throw ClassCastException.
     */
    override fun invoke(scope: Box, composer: Composer, changed: Int) {
        // Nothing changed since the last composition: skip the content.
        if ((changed and 0x11) == 16 && composer.skipping()) {
            // For example, changed = 16 gives 16 and 0x11 = 16, so the body is skipped when
            // skipping() is true; changed = 17 gives 17, so the content is always recomposed.
            composer.skipToGroupEnd()
        } else {
            // Only 0 selects the Claude Code content; every other variant value, negative ones
            // included, falls through to the Antigravity content.
            when (variant) {
                0 -> ClaudeCodeStatusContent(
                    kind as ClaudeCodeUiState,
                    primarySlot,
                    secondarySlot,
                    onAction,
                    trailingSlot,
                    onClick,
                    contentSlot,
                    footerSlot,
                    onValueChange,
                    false,
                    false,
                    composer,
                    0,
                    6,
                    512,
                )
                else -> AntigravityStatusContent(
                    kind as AntigravityControllerState,
                    primarySlot,
                    secondarySlot,
                    onAction,
                    trailingSlot,
                    onClick,
                    contentSlot,
                    footerSlot,
                    onValueChange,
                    false,
                    false,
                    composer,
                    0,
                    6,
                    512,
                )
            }
        }
    }
}
