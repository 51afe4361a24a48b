/*
 * Holds a directory, its display name and a count as one value.
 */
package app.runtime2

data class ImportedProjectCount(
    val directory: String,
    val displayName: String,
    val count: Int,
)
