/*
 * Picks one focus node under an owner and, if there is one, reports it through the consumer as an
 * Android ScrollCaptureTarget. The node's bounds feed three things: a PendingEvent, a rectangle
 * taken from its layout node, and the target's scroll bounds. If no node is picked, the consumer
 * is never called.
 */
package app.acp.session;

import android.graphics.Point;
import android.view.ScrollCaptureTarget;
import android.view.View;

import java.util.function.Consumer;

import B0.d0_2;
import B3.G_2;
import D0.f0_2;
import K0.p_2;
import S.T_2;
import S.h0_2;
import Z3.D_2;
import l0.J_2;
import app.runtime2.s5;

public final class ScrollCaptureRegistrar {
    /**
     * Observable Boolean state that starts at FALSE.
     */
    public final h0_2 isScrollCaptureEnabled = S.d_2.S(Boolean.FALSE, T_2.m);

    public final void registerScrollCapture(View view, p_2 owner, F3.CoroutineContext coroutineContext, Consumer<ScrollCaptureTarget> consumer) {
        U.d_2 list = new U.d_2(new FocusNode[16]);
        s5.T(owner.a(), 0, new MainThreadTask(1, list, U.d_2.class, "add", "add(Ljava/lang/Object;)Z", 8, 0));
        list.q(s5.u(PreviewCommand.primarySortKey, PreviewCommand.secondarySortKey));
        // The node used is the last entry of list once list.q has been given the two
        // PreviewCommand keys; if l() is true it stays null and registration stops here.
        FocusNode scrollableNode = list.l() ? null : (FocusNode) list.h[list.j - 1];
        if (scrollableNode == null) {
            return;
        }
        e4.c_2 colorRef = D_2.a(coroutineContext);
        Y0.i_2 size = scrollableNode.bounds;
        PendingEvent pendingEvent = new PendingEvent(scrollableNode.node, size, colorRef, this);
        f0_2 layoutNode = (f0_2) scrollableNode.coordinates;
        k0.d_2 focusRectProvider = d0_2.g(layoutNode).q(layoutNode, true);
        long j = G_2.b(size.a, size.b);
        // j packs the position as two 32-bit halves, with the high half as the point's x and the
        // low half as its y, so j = (10L << 32) | 20 gives Point(10, 20).
        ScrollCaptureTarget target = E0.i_2.d(view, J_2.B(R4.c_2.G(focusRectProvider)), new Point((int) (j >> 32), (int) (j & 4294967295L)), pendingEvent);
        target.setScrollBounds(J_2.B(size));
        consumer.accept(target);
    }
}
