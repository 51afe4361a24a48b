/*
 * Routes drag events through a tree of drag nodes linked by sibling and child pointers.
 * updateDragTarget picks the child under the pointer, sends enter and exit events when that
 * changes, and recurses into it; the other dispatch methods forward events along the same links.
 */
package app.drag

import android.view.DragEvent
import app.core.WrappedDelegate
import app.geometry.packOffset
import app.modifier.ModifierNode
import app.node.DragOwner
import app.node.DragTarget
import app.node.NodeChain
import app.sessions.SessionInfo
import kotlin.jvm.internal.Ref

internal class DragNode : ModifierNode(), DragTarget, DragOwner {
    var sibling: DragNode? = null
    var child: DragNode? = null

    override fun getNodeState(): Any? = DragNodeKey

    override fun reset() {
        sibling = null
        child = null
    }

    fun dispatchDragStarted(e: WrappedDelegate): Boolean {
        // With no child, the start event goes to the sibling, and the result is false when there
        // is no sibling either.
        return if (child == null) {
            sibling?.dispatchDragStarted(e) == true
        } else {
            child!!.dispatchDragStarted(e)
        }
    }

    fun dispatchDragEntered(e: WrappedDelegate) {
        // Entered and dropped events prefer the sibling and reach the child only when no sibling
        // is set.
        if (sibling == null) {
            child?.dispatchDragEntered(e)
        } else {
            sibling!!.dispatchDragEntered(e)
        }
    }

    fun dispatchDragExited(e: WrappedDelegate) {
        sibling?.dispatchDragExited(e)
        child?.dispatchDragExited(e)
        // Clearing child makes the next updateDragTarget treat whatever it finds as newly entered.
        child = null
    }

    // Finds the child under the drag position and sends enter/exit events when it changes.
    fun updateDragTarget(e: WrappedDelegate) {
        val oldChild = child
        val newChild =
            if (oldChild != null && oldChild.containsPosition((e.target as DragEvent).let { packOffset(it.x, it.y) })) {
                oldChild
            } else {
                var soughtDragTarget: DragTarget? = null
                if (coordinator.isAttached) {
                    val ref = Ref.ObjectRef<DragTarget?>()
                    NodeChain.traverse(this, SessionInfo(ref, this, e, 14))
                    soughtDragTarget = ref.element
                }
                soughtDragTarget as DragNode?
            }
        // A newly chosen child is entered and updated before the node being left exits. For
        // example, moving from A to B enters B, updates B, then exits A.
        if (newChild != null && oldChild == null) {
            newChild.dispatchDragEntered(e)
            newChild.updateDragTarget(e)
            sibling?.dispatchDragExited(e)
        } else if (newChild == null && oldChild != null) {
            sibling?.run {
                dispatchDragEntered(e)
                updateDragTarget(e)
            }
            oldChild.dispatchDragExited(e)
        } else if (newChild != oldChild) {
            newChild?.dispatchDragEntered(e)
            newChild?.updateDragTarget(e)
            oldChild?.dispatchDragExited(e)
        } else if (newChild != null) {
            newChild.updateDragTarget(e)
        } else {
            sibling?.updateDragTarget(e)
        }
        child = newChild
    }

    fun dispatchDragDropped(e: WrappedDelegate) {
        if (sibling == null) {
            child?.dispatchDragDropped(e)
        } else {
            sibling!!.dispatchDragDropped(e)
        }
    }
}
