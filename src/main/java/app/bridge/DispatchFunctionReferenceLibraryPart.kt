/*
 * The library cases of the R8 merge DispatchFunctionReference.kt stands in (out of the build): 0 AndroidComposeView's
 * end-apply-changes listener registration (its private endApplyChangesListeners, x0), 1 its private
 * onMoveFocusInChildren over the private onFetchFocusRect (x()), 2 foundation's TextFieldKeyInput.process over its
 * private keyCombiner (F.D0_2, S0.a_2 edit commands), 10 an unidentified kotlinx.coroutines member (Z3.h0_2.l with a
 * Throwable), 11 and 12 FocusGroupPropertiesNode onEnter/onExit (a file-private node, b1.m_2, and the private
 * FocusGroupNode_androidKt helpers b1.k_2). Compose's and the coroutines library's own classes do this work. Lines as
 * the first commit held them in DispatchFunctionReference.
 */
package app.bridge

import android.view.FocusFinder
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester

class DispatchFunctionReferenceLibraryPart(val receiver: Any?, val caseIndex: Int) {
    fun invoke(p0: Any?): Any? {
        return when (caseIndex) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val listener = p0 as () -> Unit
                val listeners = (receiver as AndroidComposeView).x0
                // The listener is passed to c only when i returns false for it, so registering the
                // same lambda twice adds it once.
                if (!listeners.i(listener)) {
                    listeners.c(listener)
                }
                Unit
            }
            1 -> {
                val direction = (p0 as FocusDirection).a
                val view = receiver as AndroidComposeView
                var moved = false
                // For direction values 7 and 8 no search happens and the result stays false.
                if (!FocusDirection.a(direction, 7) && !FocusDirection.a(direction, 8)) {
                    val androidDirection = checkNotNull(j0.d_2.J(direction)) { "Invalid focus direction" }
                    // When x() yields a rect, the search starts from that rect rather than from
                    // the currently focused child.
                    val focusRect = view.x()?.let { l0.J_2.C(it) }
                    val finder = FocusFinder.getInstance()
                    val next = if (focusRect == null) {
                        finder.findNextFocus(view, view.findFocus(), androidDirection)
                    } else {
                        finder.findNextFocusFromRect(view, focusRect, androidDirection)
                    }
                    if (next != null) {
                        moved = j0.d_2.E(next, androidDirection, focusRect)
                    }
                }
                moved
            }
            2 -> {
                val event = (p0 as androidx.compose.ui.input.key.KeyEvent).nativeKeyEvent
                val keyInput = receiver as F.D0_2
                var command: S0.a_2? = null
                // Only key-down events with a printable character can produce text; control
                // characters go to the command path below.
                if (event.action == KeyEvent.ACTION_DOWN && !Character.isISOControl(event.unicodeChar)) {
                    val deadKeys = keyInput.i
                    val unicodeChar = event.unicodeChar
                    // A dead key such as an accent only records its accent and emits nothing. The
                    // next key is combined with it through getDeadChar. If the pair has no
                    // combined form (0), the plain character is used, and the stored accent is
                    // cleared either way.
                    val codePoint: Int? = if ((unicodeChar and KeyCharacterMap.COMBINING_ACCENT) != 0) {
                        deadKeys.a = unicodeChar and KeyCharacterMap.COMBINING_ACCENT_MASK
                        null
                    } else {
                        val deadChar = deadKeys.a
                        if (deadChar != null) {
                            deadKeys.a = null
                            KeyCharacterMap.getDeadChar(deadChar, unicodeChar).takeIf { it != 0 } ?: unicodeChar
                        } else {
                            unicodeChar
                        }
                    }
                    if (codePoint != null) {
                        command = S0.a_2(StringBuilder().appendCodePoint(codePoint).toString(), 1)
                    }
                }
                val preparedSelectionState = keyInput.f
                val editable = keyInput.d
                var handled = false
                if (command != null) {
                    // Typed text is applied and the prepared selection state reset only for
                    // editable fields; otherwise the key is reported as not handled.
                    if (editable) {
                        keyInput.a(listOf(command))
                        preparedSelectionState.a = null
                    }
                    handled = editable
                } else if (g3.c5.v0(v0.c_2.O(event), 2)) {
                    val keyCommand = keyInput.j.r(event)
                    // A command code of 0 means the event maps to no command.
                    if (keyCommand != 0) {
                        // Commands that modify the text need an editable field.
                        val editsText = when (keyCommand) {
                            in 1..17, in 26..43 -> false
                            in 18..25, in 44..48 -> true
                            else -> throw NullPointerException()
                        }
                        if (!editsText || editable) {
                            // The flag starts true, and the command block may clear it. Its final
                            // value becomes the handled result.
                            val consumed = kotlin.jvm.internal.s_2()
                            consumed.h = true
                            val block = F.C0_2(keyCommand, keyInput, consumed)
                            val layoutResult = keyInput.a.d()
                            val value = keyInput.c
                            val offsetMapping = keyInput.g
                            val selection = J.l0_2(value, offsetMapping, layoutResult, preparedSelectionState)
                            block.invoke(selection)
                            // The updated value is sent to k only when the selection or the text
                            // actually changed, so a no-op command such as moving at a boundary
                            // causes no update.
                            if (!M0.L.a(selection.f, value.b) || selection.g != value.a) {
                                keyInput.k.invoke(S0.B_2.a(value, selection.g, selection.f, 4))
                            }
                            keyInput.h?.f = true
                            handled = consumed.h
                        }
                    }
                }
                handled
            }
            10 -> {
                (receiver as Z3.h0_2).l(p0 as Throwable)
                Unit
            }
            11 -> {
                val direction = (p0 as FocusDirection).a
                val node = receiver as b1.m_2
                val embeddedView = b1.k_2.c(node)
                // If the embedded view already holds focus, nothing moves and the result is b.
                // Otherwise the result is b only when focus actually moved into it, and c when it
                // did not.
                if (!embeddedView.isFocused && !embeddedView.hasFocus()) {
                    val focusOwner = (D0.f_2.w(node) as AndroidComposeView).focusOwner
                    val hostView = D0.f_2.w(node) as View
                    if (j0.d_2.E(embeddedView, j0.d_2.J(direction), b1.k_2.b(focusOwner, hostView, embeddedView))) {
                        FocusRequester.Default
                    } else {
                        FocusRequester.Cancel
                    }
                } else {
                    FocusRequester.Default
                }
            }
            12 -> {
                val direction = (p0 as FocusDirection).a
                val node = receiver as b1.m_2
                val embeddedView = b1.k_2.c(node)
                // An embedded view without focus returns b at once, leaving focus where it is.
                if (!embeddedView.hasFocus()) {
                    FocusRequester.Default
                } else {
                    val focusOwner = (D0.f_2.w(node) as AndroidComposeView).focusOwner
                    val hostView = D0.f_2.w(node) as View
                    if (embeddedView !is ViewGroup) {
                        // check throws IllegalStateException if the host view refuses focus.
                        check(hostView.requestFocus()) { "host view did not take focus" }
                        FocusRequester.Default
                    } else {
                        val focusRect = b1.k_2.b(focusOwner, hostView, embeddedView)
                        // A direction that J cannot map falls back to FOCUS_DOWN.
                        val androidDirection = j0.d_2.J(direction) ?: View.FOCUS_DOWN
                        val finder = FocusFinder.getInstance()
                        val focusedChild = node.u
                        // The search continues from the child recorded in u when there is one;
                        // otherwise it starts from the embedded view's rect.
                        val next = if (focusedChild != null) {
                            finder.findNextFocus(hostView as ViewGroup, focusedChild, androidDirection)
                        } else {
                            finder.findNextFocusFromRect(hostView as ViewGroup, focusRect, androidDirection)
                        }
                        // Focus stays inside, with result c, only when the found view passes
                        // b1.k_2.a with the embedded view. Otherwise focus returns to the host
                        // with result b.
                        if (next != null && b1.k_2.a(embeddedView, next)) {
                            next.requestFocus(androidDirection, focusRect)
                            FocusRequester.Cancel
                        } else {
                            check(hostView.requestFocus()) { "host view did not take focus" }
                            FocusRequester.Default
                        }
                    }
                }
            }
            else -> null
        }
    }
}
