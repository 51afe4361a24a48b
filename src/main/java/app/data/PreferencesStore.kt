/*
 * The app's preference store under the name SessionStateContinuation's connection case casts the
 * connections' store to.
 */
package app.data

import app.prefs.PreferenceStore

typealias PreferencesStore = PreferenceStore
