/*
 * Forwards one model query with its permission request and stream flag to the session holder's
 * provider.
 */
package app.runtime2

import app.permission.PermissionRequest2
class ProviderQueryCall(
    private val repository: SessionHolder,
    private val model: String,
    private val request: PermissionRequest2,
    private val stream: Boolean)
{
    suspend fun run(): Any? {
        return repository.provider.query(model, request, stream)
    }
}
