/*
 * An UpdateState holding a version string, with data-class equality.
 */
package app.runtime2

internal data class UpdateSkipped(val version: String) : UpdateState
