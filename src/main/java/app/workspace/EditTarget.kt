/*
 * Identifies a file to edit by its root and a path relative to that root.
 */
package app.workspace

data class EditTarget(val root: String, val relativePath: String)
