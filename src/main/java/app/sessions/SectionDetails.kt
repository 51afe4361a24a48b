/*
 * What an archive section's details piece (SectionContent kind 1) shows: the heading (label, else name) and up to two
 * captioned detail lines, each left out while null.
 */
package app.sessions

data class SectionDetails(
    val name: String,
    val label: String? = null,
    val primaryDetail: String? = null,
    val secondaryDetail: String? = null,
)
