/*
 * The proot command builder under the name the archive's process tasks (MultiActionTask kind 7) use.
 */
package app.runtime

internal typealias CommandBuilder = app.runtime2.CommandBuilder
