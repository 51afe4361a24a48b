/*
 * Gives view models the context they read their strings from.
 */
package app.workspace

import android.content.Context

class ResourceHelper(val context: Context)
