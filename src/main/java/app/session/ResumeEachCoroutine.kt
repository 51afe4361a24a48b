/*
 * Resumes entries strictly in order; an exception from one resume stops the remaining ones.
 */
package app.session

/**
 * Resumes the given entries one after another through [handler], passing [baseUrl] to each.
 */
suspend fun resumeEachCoroutine(
    entries: List<ResumeItem>,
    handler: ResumeHandler,
    baseUrl: String,
) {
    entries.forEach { handler.resume(it, baseUrl) }
}
