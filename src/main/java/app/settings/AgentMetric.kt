/*
 * Pairs a display label with an already formatted value string.
 */
package app.settings

data class AgentMetric(val label: String, val value: String)
