package app.session

/**
 * Describes a failed session resume.
 *
 * @param message  Error text
 * @param name     Label passed along with the error
 * @param alreadyLogged if true, no notification is added for this failure
 */
data class ResumeFailure(
    val message: String?,
    val name: String?,
    val alreadyLogged: Boolean,
)
