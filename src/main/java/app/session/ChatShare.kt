/*
 * What the Koin module binds as ChatShare (AppDefinitions case 5): the app's PreferenceStore,
 * handed out under this type.
 */
package app.session

interface ChatShare
