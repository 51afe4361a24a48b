/*
 * Where the GitHub integration keeps its data: the token, the login, the star cache and the time
 * of the last star check live in the app's preferences.
 */
package app.settings

import app.prefs.PreferenceStore

class ServiceHost(val preferences: PreferenceStore)
