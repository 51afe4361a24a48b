/*
 * One session row of the workspace screen's state (inbox SessionStateContinuation builds one per
 * session): the session's id and title, where it runs, its runner's status at that moment, whether
 * it is the selected session, and its summary. [text] is the row's list key (TextMappers kind 14):
 * the session id. No reader of the status or the summary is known, so they keep the caller's values.
 */
package app.workspace

import app.session.ProviderLocation

data class ComposerEvent(
    val id: String,
    val title: String,
    val location: ProviderLocation,
    val status: Any?,
    val selected: Boolean,
    val summary: Any?,
) {
    val text: String get() = id
}
