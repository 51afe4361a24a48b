/*
 * The Claude Code settings' preset save (kind 7): (name, prompt, preset id or null) saves a system prompt preset
 * through the connection view model.
 */
package app.requests

import app.workspace.ConnectionViewModel

class ViewModelAction(val kind: Int, val viewModel: ConnectionViewModel) : (String, String, String?) -> Unit {
    override fun invoke(name: String, prompt: String, presetId: String?) {
        viewModel.saveClaudeSystemPromptPreset(name, prompt, presetId)
    }
}
