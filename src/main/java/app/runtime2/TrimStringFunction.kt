/*
 * Provides String.trim as a value wherever a (String) -> String function is expected.
 */
package app.runtime2

internal val TrimStringFunction: (String) -> String = String::trim
