/*
 * A sign-in's state as the screens read it; AwaitingBrowser (the URL to open) is one case.
 */
package app.runtime2

interface LoginState
