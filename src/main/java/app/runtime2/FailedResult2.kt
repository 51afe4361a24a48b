/*
 * QuestionItem holding a failure message, printed as Failed(message=...).
 */
package app.runtime2

internal data class FailedResult2(val message: String) : QuestionItem {
    override fun toString(): String = "Failed(message=$message)"
}
