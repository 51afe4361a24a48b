/*
 * Gives a ComposeHostView three callbacks behind one Function1, picked by selector: key-driven
 * focus movement, running a command on the view's thread, and creating a text input session scope.
 * The key branch first searches for focus inside Compose. For the two tab directions only, it then
 * falls back to Android's FocusFinder to leave the view, and finally retries inside Compose.
 */
package app.bridge

import android.os.Looper
import android.view.FocusFinder
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.focus.FocusOwnerImpl
import app.chat.DensityHelper
import app.graphics.ColorUtils
import app.input.KeyCodes
import app.input.KeyEventWrapper
import app.input.KeyEvents
import app.runtime.FocusDirectionArg
import app.runtime.FocusDirections
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Lambda

/** Callbacks of a [ComposeHostView]; [selector] chooses key handling, UI-thread dispatch or text input. */
class KeyEventHandler(
    @JvmField val view: ComposeHostView,
    @JvmField val selector: Int,
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        return when (selector) {
            0 -> {
                val event = (p1 as KeyEventWrapper).event
                val view = this.view
                val key = KeyEvents.keyOf(event)
                // Maps the pressed key to a focus direction.
                val direction: FocusDirectionArg? =
                    if (KeyCodes.matches(key, KeyCodes.tab)) {
                        // Tab gives direction 1, or 2 when Shift is held; the other keys map to 3
                        // through 8, and unmapped keys give null.
                        FocusDirectionArg(if (event.isShiftPressed) 2 else 1)
                    } else if (KeyCodes.matches(key, KeyCodes.directionRight)) {
                        FocusDirectionArg(4)
                    } else if (KeyCodes.matches(key, KeyCodes.directionLeft)) {
                        FocusDirectionArg(3)
                    } else if (KeyCodes.matches(key, KeyCodes.directionUp) || KeyCodes.matches(key, KeyCodes.pageUp)) {
                        FocusDirectionArg(5)
                    } else if (KeyCodes.matches(key, KeyCodes.directionDown) || KeyCodes.matches(key, KeyCodes.pageDown)) {
                        FocusDirectionArg(6)
                    } else if (KeyCodes.matches(key, KeyCodes.directionCenter) ||
                        KeyCodes.matches(key, KeyCodes.enter) ||
                        KeyCodes.matches(key, KeyCodes.numPadEnter)
                    ) {
                        FocusDirectionArg(7)
                    } else if (KeyCodes.matches(key, KeyCodes.back) || KeyCodes.matches(key, KeyCodes.escape)) {
                        FocusDirectionArg(8)
                    } else {
                        null
                    }

                // Only a mapped key whose event type equals 2 goes further; everything else
                // returns false and leaves the event unhandled.
                if (direction != null && DensityHelper.equalsInt(KeyEvents.typeOf(event), 2)) {
                    val focusedRect = view.focusedRect()
                    val focusOwner = view.focusOwner
                    val predicate = FocusPredicate(direction, 1)
                    val value = direction.value
                    // The first search starts from the focused rectangle with predicate selector
                    // 1, and a null result counts as handled, just like true.
                    val moved = (focusOwner as FocusOwnerImpl).focusSearch(value, focusedRect, predicate)
                    if (moved ?: true) {
                        return true
                    }
                    // Only directions 1 and 2 try other Android views; any other direction that
                    // failed the Compose search returns false.
                    if (FocusDirectionArg.sameDirection(value, 1) || FocusDirectionArg.sameDirection(value, 2)) {
                        // Failed conversions throw IllegalStateException instead of returning
                        // false, and the rectangle is required here even though the first search
                        // accepted a null one.
                        val viewDirection = FocusDirections.toViewDirection(value)
                            ?: throw IllegalStateException("Invalid focus direction")
                        val rect = (if (focusedRect != null) ColorUtils.toAndroidRect(focusedRect) else null)
                            ?: throw IllegalStateException("Invalid rect")
                        // Looks for the next focusable view that is neither this view nor one of its children.
                        var next: View? = view
                        // Starting from the host view, each step asks FocusFinder for the next
                        // candidate under the root view. A null candidate ends the loop at the
                        // next check, and reaching the host itself ends it. A descendant of the
                        // host continues the search from that descendant, so views inside the host
                        // are skipped.
                        search@ while (true) {
                            if (next == null) {
                                break
                            }
                            val finder = FocusFinder.getInstance()
                            val rootView = view.rootView
                            next = finder.findNextFocus(rootView as ViewGroup, next, viewDirection)
                            if (next == null) {
                                continue
                            }
                            if (next == view) {
                                break
                            }
                            var parent = next.parent
                            while (parent != null) {
                                if (parent === view) {
                                    continue@search
                                }
                                parent = parent.parent
                            }
                            break
                        }
                        // Coming back to the host means no view outside it was found.
                        val nextView = if (next == view) null else next
                        // If a view was found and it accepts focus for this direction and
                        // rectangle, the key counts as handled.
                        if (nextView != null && FocusDirections.requestViewFocus(nextView, viewDirection, rect)) {
                            return true
                        }
                        // When a on the focus owner returns false, the key is reported handled
                        // without another search.
                        if (!(view.focusOwner as FocusOwnerImpl).a(value, false, false)) {
                            return true
                        }
                        val focusOwner1 = view.focusOwner
                        val predicate1 = FocusPredicate(direction, 0)
                        // The last search passes no rectangle and uses predicate selector 0; again
                        // a null result counts as handled.
                        val found = (focusOwner1 as FocusOwnerImpl).focusSearch(value, null, predicate1)
                        return found ?: true
                    }
                    false
                } else {
                    false
                }
            }
            1 -> {
                val command = p1 as Function0<*>
                val hostView: View = this.view
                val handler = hostView.handler
                // Runs on the view's thread directly, otherwise posts to its handler.
                if (handler?.looper === Looper.myLooper()) {
                    command.invoke()
                } else {
                    hostView.handler?.post { command.invoke() }
                }
                Unit
            }
            else -> {
                val scope = p1 as CoroutineScope
                val hostView = this.view
                // The returned scope ties the host view and its textInputService to the coroutine
                // scope passed in.
                TextInputSessionScope(hostView, hostView.textInputService, scope)
            }
        }
    }
}
