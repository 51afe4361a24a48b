/*
 * The settings page's chat card body (SectionsContent's third card), lowered like its sibling cards: how a prompt is
 * sent while the agent runs, Enter to send, the tool-call detail, reasoning expansion, and the agent-instructions
 * and project-actions pages.
 */
package app.settings

import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource
import app.chat.DensityHelper
import app.chat.SettingsItem
import app.chat.SettingsSpacer
import app.chat.SettingsToggleRow
import app.compose.composeCall
import com.dalvaro.andcode.R

/**
 * A composable body held as an object: it keeps the chat card's current values and change
 * callbacks, and each invoke emits the card's rows in the same order.
 */
class WebSettingsContent(
    val sendBehavior: String,
    val onSendBehaviorChange: Function1<Any?, Any?>,
    val enterToSend: Boolean,
    val onEnterToSendChange: Function1<Any?, Any?>,
    val toolCallDetailLevel: String,
    val onToolCallDetailLevelChange: Function1<Any?, Any?>,
    val autoExpandReasoning: Boolean,
    val onAutoExpandReasoningChange: Function1<Any?, Any?>,
    val onOpenAgentInstructions: Function0<Any?>,
    val onOpenProjectActions: Function0<Any?>,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // When the low two bits of changed equal 2 and the composer allows skipping, the whole
        // body is skipped and the rows from the previous composition stay.
        if (changed and 3 == 2 && composer.skipping) return composer.skipToGroupEnd()
        // Reads a string resource inside the current composer, so the toggle and item rows below
        // can take their labels as plain strings.
        fun text(id: Int) = composeCall(composer, 0) { stringResource(id) }
        // The send behaviour is one of two values, "interrupt" or "queue"; the chosen value is
        // handed to onSendBehaviorChange.
        composeCall(composer, 0) { DensityHelper.SettingsChoice(R.string.settings_screen_send_behavior, sendBehavior, listOf("interrupt", "queue"), onSendBehaviorChange) }
        // Shows enterToSend as the toggle's state and reports each flip to onEnterToSendChange.
        SettingsToggleRow(0, 48, onEnterToSendChange, composer, text(R.string.settings_screen_enter_to_send), null, null, enterToSend, false)
        // The tool-call detail choice offers "detailed" or "overview"; the choice goes to
        // onToolCallDetailLevelChange.
        composeCall(composer, 0) { DensityHelper.SettingsChoice(R.string.settings_screen_tool_detail, toolCallDetailLevel, listOf("detailed", "overview"), onToolCallDetailLevelChange) }
        SettingsToggleRow(0, 48, onAutoExpandReasoningChange, composer, text(R.string.settings_screen_expand_reasoning), null, null, autoExpandReasoning, false)
        // The two page rows, with a spacer between them, take no value: a tap just runs the
        // matching no-argument callback.
        SettingsItem(null, text(R.string.settings_agent_instructions), null, null, onOpenAgentInstructions, composer, 0, 12)
        SettingsSpacer(0, composer)
        SettingsItem(null, text(R.string.settings_project_actions), null, null, onOpenProjectActions, composer, 0, 12)
    }
}
