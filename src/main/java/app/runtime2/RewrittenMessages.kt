/*
 * Holds a message list and an event list, both untyped.
 */
package app.runtime2

data class RewrittenMessages(val messages: List<Any?>, val events: List<Any?>)
