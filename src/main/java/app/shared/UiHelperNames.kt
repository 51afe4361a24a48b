/*
 * app.shared callers (FileCopyVisitor, PromptRequestSender) name the static helpers here.
 */
package app.shared

typealias UiHelpers = app.ui.util.UiHelpers
