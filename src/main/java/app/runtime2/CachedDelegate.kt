/*
 * Stores a port, an optional password and a backend together.
 */
package app.runtime2

data class CachedDelegate(
    val port: Int,
    val password: String?,
    val backend: Backend2,
)
