/*
 * Holds the outcomes of three loads and turns each failure into a localized message, in sessions,
 * providers, workspaces order. Successful loads add nothing, so all-success gives an empty list.
 */
package app.session

import app.util.errorMessage

data class LoadedCatalog(
    val sessions: Result<*>,
    val providers: Result<*>,
    val workspaces: Result<*>,
) {
    fun describeErrors(nonFatal: ErrorStrings): List<String> = listOf(
        this.sessions.exceptionOrNull()?.let { nonFatal.context.getString(2131756189, errorMessage(nonFatal.generic, it)) },
        this.providers.exceptionOrNull()?.let { nonFatal.context.getString(2131756188, errorMessage(nonFatal.generic, it)) },
        this.workspaces.exceptionOrNull()?.let { nonFatal.context.getString(2131756190, errorMessage(nonFatal.generic, it)) },
    ).mapNotNull { it }
}
