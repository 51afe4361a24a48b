/*
 * Pairs a permission mode id with its label string resource id.
 */
package app.chat

private data class PermissionModeOption(
  val id: String,
  val labelRes: Int,
)
