/*
 * Callback that opens a URL string in a viewing activity; it handles only kind 9.
 */
package app.platform

import android.content.Context
import android.content.Intent
import android.net.Uri

/** 9: opens a link of the chat in the browser. */
class ContextCallback(val context: Context, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        check(kind == 9) { "kind $kind" }
        // NEW_TASK lets startActivity run from a context that is not an activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(p1 as String)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return Unit
    }
}
