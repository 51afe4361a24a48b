/*
 * Update state holding source and target versions; toString prints the name Updated.
 */
package app.runtime2

data class UpdatedRange(val fromVersion: String, val toVersion: String) : UpdateState {
    override fun toString(): String = "Updated(fromVersion=$fromVersion, toVersion=$toVersion)"
}
