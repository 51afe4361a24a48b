/*
 * The callback chat2/SearchResetAction dismisses after it resets the search state: DismissCallback is the type it holds,
 * DismissAction the one it calls.
 */
package app.bridge

interface DismissCallback

interface DismissAction : DismissCallback {
    fun dismiss()
}
