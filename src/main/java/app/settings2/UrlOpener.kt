/*
 * Opens an authorization URL externally. If that fails, it cancels the pending auth job and
 * reports an error message.
 */
package app.settings2

import android.content.Context
import app.browser.openExternalUrl
import app.settings.ProviderAuthViewModel2

class UrlOpener(
  private val context: Context,
  private val model: ProviderAuthViewModel2,
  private val caseIndex: Int,
) : (Any?) -> Unit {
  override fun invoke(value: Any?) {
    val authorizationUrl = value as String
    if (!openExternalUrl(context, authorizationUrl)) {
      val message = context.getString(2131756068)
      model.authJob?.cancel()
      // A blank resource string is passed as null rather than as an empty message.
      model.setProviderError(if (message.isNotBlank()) message else null)
    }
  }
}
