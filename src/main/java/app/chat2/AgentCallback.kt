/*
 * A one-argument callback of the agent settings pages. Kind 0 selects the system prompt preset of that id for Claude
 * Code; kinds 3, 4 and 5 are the MCP pages' (Claude Code, Antigravity, Codex) callback, which captures nothing and
 * does nothing.
 */
package app.chat2

import app.workspace.ConnectionViewModel

class AgentCallback(val viewModel: ConnectionViewModel?, val kind: Int) : (Any?) -> Unit {
    constructor(kind: Int) : this(null, kind)

    override fun invoke(value: Any?) {
        if (kind == 0) viewModel?.selectClaudeSystemPrompt(value as String)
    }
}
