/*
 * The results a resume attempt of TransportResumeScheduler can end with, the plans it makes
 * before an attempt (Ready, Stop), and the transient failure a resume targets.
 */
package app.session

/** How a resume attempt ended: [Resolved], [Retry] or [Exhausted]. */
sealed interface Outcome

/** Nothing (more) to resume: the failure is gone, the session is busy, or the prompt was sent. */
object Resolved : Outcome

/** The continue prompt could not be sent for [failure]; the scheduler plans again at once. */
data class Retry(val failure: ResumeTransientError) : Outcome

/** The delays ran out (or the messages were unreadable): [failure] goes to the fallback. */
data class Exhausted(val failure: ResumeTransientError?) : Outcome

/** What planResume decided: [Ready] to wait and send, or [Stop] with an [Outcome]. */
sealed interface Planned

/**
 * A turn that ended in a retryable connection error: the ids, model and agent a continue prompt
 * is sent with, and the error text. [errorKey] tells one failure from the next.
 */
data class ResumeTransientError(
    val messageId: String,
    val providerId: String?,
    val modelId: String?,
    val agent: String?,
    val errorMessage: String?,
    val errorName: String?,
) {
    val errorKey: String get() = "$messageId:${errorName.orEmpty()}:${errorMessage.orEmpty()}"
}

/** The same failure under the name TransientErrorMapper builds it by. */
typealias TransientError = ResumeTransientError
