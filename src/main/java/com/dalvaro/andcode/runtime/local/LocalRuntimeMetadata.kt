/*
 * What metadata.json records about the installed local runtime: the OpenCode version and port it
 * serves on, the agents installed in the Linux environment, whether the full development tools
 * (and, with Antigravity, its Debian tools) are in, and whether Antigravity is signed in.
 */
package com.dalvaro.andcode.runtime.local

import app.agent.Agent
import kotlinx.serialization.Serializable

@Serializable
data class LocalRuntimeMetadata(
    val version: String,
    val port: Int,
    val agents: Set<Agent> = emptySet(),
    val fullDevelopmentToolsInstalled: Boolean = false,
    val fullDebianDevelopmentToolsInstalled: Boolean = false,
    val antigravityAuthenticated: Boolean = false,
) {
    fun has(agent: Agent): Boolean = agent in agents

    fun with(agent: Agent): LocalRuntimeMetadata = copy(agents = agents + agent)

    fun without(agent: Agent): LocalRuntimeMetadata = copy(agents = agents - agent)

    /** True when nothing is left to install: the base tools, and the Debian ones when Antigravity is in. */
    fun hasFullDevelopmentTools(): Boolean =
        fullDevelopmentToolsInstalled && (!has(Agent.ANTIGRAVITY) || fullDebianDevelopmentToolsInstalled)
}
