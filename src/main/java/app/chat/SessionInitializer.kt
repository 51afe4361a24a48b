/*
 * Prepares a session through the repository and sends any Throwable other than cancellation
 * to the view model's reportError rather than letting it reach the caller.
 */
package app.chat

import app.session.SessionRepository
import kotlin.coroutines.cancellation.CancellationException
/**
 * Opens a session and hands any failure to [viewModel].
 */
suspend fun SessionInitializer(
  repository: SessionRepository,
  projectId: String?,
  cwd: String?,
  resume: String?,
  viewModel: ChatViewModel,
) {
  try {
    repository.prepareSession(projectId, cwd, resume)
  } catch (error: CancellationException) {
    throw error
  } catch (error: Throwable) {
    viewModel.reportError(error)
  }
}
