/*
 * The context state that AppActions code 6 hands back: a copy of the context's current
 * configuration (orientation, screen size, locale, night mode), which no caller keeps a reference to.
 */
package app.state

import android.content.Context
import android.content.res.Configuration

fun readContextState(context: Context): Configuration = Configuration(context.resources.configuration)
