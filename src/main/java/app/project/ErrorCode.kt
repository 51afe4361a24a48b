/*
 * Why a workspace file operation was refused or failed.
 */
package app.project

enum class ErrorCode { NOT_FOUND, OUTSIDE_WORKSPACE, CHANGED_ON_DISK, WRITE_FAILED, TOO_LARGE, READ_ONLY, BINARY }
