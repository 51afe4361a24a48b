/*
 * The installed state of the Claude Code CLI under the name the update job imports.
 */
package app.install

typealias Installed = app.runtime2.InstallState.Installed
