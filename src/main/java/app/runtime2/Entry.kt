/*
 * Holds a base name, optional variant and optional label; for base "a" and variant "b", fullName
 * gives "a-b", and without a variant it gives the base alone.
 */
package app.runtime2

data class Entry(
    val base: String,
    val variant: String?,
    val label: String?,
) {
    fun fullName(): String = variant?.let { "$base-$it" } ?: base
}
