/*
 * The outcomes of the three requests SessionManager.loadSession runs side by side for one runtime:
 * its sessions, its provider catalog and its agents. Each failure becomes one localized message.
 */
package app.session

import app.runtime2.RuntimeUtils
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.OpenCodeAgent
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.ProviderCatalog

data class RuntimeDetails(
    val sessions: Result<List<OpenCodeSession>>,
    val catalog: Result<ProviderCatalog>,
    val agents: Result<List<OpenCodeAgent>>,
) {
    /** One message per failed request, in sessions, providers, agents order; empty when all succeeded. */
    fun errors(strings: ErrorStrings): List<String> = listOfNotNull(
        sessions.exceptionOrNull()?.let { strings.context.getString(R.string.load_sessions_failed, RuntimeUtils.describeError(strings.errorFormatter(), it)) },
        catalog.exceptionOrNull()?.let { strings.context.getString(R.string.load_providers_failed, RuntimeUtils.describeError(strings.errorFormatter(), it)) },
        agents.exceptionOrNull()?.let { strings.context.getString(R.string.load_agents_failed, RuntimeUtils.describeError(strings.errorFormatter(), it)) },
    )
}
