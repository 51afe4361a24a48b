/*
 * What a pending tool prompt asks of the user: a permission, answers to questions, or an
 * elicitation. Stored requests name it as text ("question", "elicitation"; anything else is a
 * permission).
 */
package app.runtime2

enum class PromptKind { PERMISSION, QUESTION, ELICITATION }
