/*
 * The agent that a selection was made for.
 */
package app.agent

data class AgentSelection(val agent: Agent)
