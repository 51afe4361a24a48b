/* Whether the active network is metered, as ApplicationSupplier asks the application. */
package common

import android.content.Context

fun Context.isNetworkMetered(): Boolean = app.chat.isNetworkMetered(this)
