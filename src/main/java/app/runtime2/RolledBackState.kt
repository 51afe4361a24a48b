/*
 * An update state that records a rollback between two versions, which toString prints.
 */
package app.runtime2

data class RolledBackState(val fromVersion: String, val toVersion: String) : UpdateState {
    override fun toString(): String = "RolledBack(fromVersion=$fromVersion, toVersion=$toVersion)"
}
