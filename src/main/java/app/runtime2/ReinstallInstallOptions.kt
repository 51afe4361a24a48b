/*
 * Value grouping an agent set with two flags for development tool installs.
 */
package app.runtime2

data class ReinstallInstallOptions(
    val agents: Set<*>,
    val installFullDevelopmentTools: Boolean,
    val installFullDebianDevelopmentTools: Boolean,
)
