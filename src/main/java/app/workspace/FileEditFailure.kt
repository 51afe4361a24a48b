/*
 * Why editing a workspace file failed; CodeViewModel turns each into its message.
 */
package app.workspace

enum class FileEditFailure { TooLarge, Binary, TryAgain, Conflict, RootChanged, PathInvalid, PermissionDenied }
