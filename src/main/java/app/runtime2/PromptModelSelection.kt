/*
 * The model and variant a prompt runs with, as resolvePromptModel gives them (a null model keeps
 * the session's own).
 */
package app.runtime2

data class PromptModelSelection(val model: String?, val variant: String?)
