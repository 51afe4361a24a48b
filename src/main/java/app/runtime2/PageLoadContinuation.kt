/*
 * Passes a page name and item list to the process manager's load.
 */
package app.runtime2

internal suspend fun loadPage(repository: SessionHolder, name: String, items: ArrayList<Any?>): Any? =
    repository.processManager.load(name, items)
