package app.runtime2

/** Runs the process for [target] on the session's runtime and returns its result. */
internal suspend fun processStartCoroutine(owner: SessionHolder, target: String) = owner.runtime.runProcess(target)
