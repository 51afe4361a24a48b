/*
 * A part of a result that can be cleared; DispatchFunction 9 resets it on each progress value.
 */
package app.result

interface ResultPart {
    fun reset()
}
