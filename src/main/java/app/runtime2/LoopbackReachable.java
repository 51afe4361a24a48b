/*
 * Checks whether anything accepts TCP connections on a port at the hosts in
 * RuntimeLimits.LOOPBACK_HOSTS, and returns the answer as a Boolean. The hosts are tried in list
 * order, each with a new socket and the timeout of the given RuntimeLimits. The first connect that
 * succeeds closes its socket and ends the search with true. A host that fails with an IOException
 * is skipped, and false remains when no host connects.
 */
package app.runtime2;

import app.chat.ChatUtilsKt;
import app.ui.util.UiHelpers;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collection;
import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class LoopbackReachable extends SuspendLambda implements Function2<Object, Object, Object> {
   public final RuntimeLimits probe;
   public final int port;

   public LoopbackReachable(RuntimeLimits healthRepo, int i, Continuation continuation) {
      super(2, continuation);
      this.probe = healthRepo;
      this.port = i;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      return new LoopbackReachable(this.probe, this.port, continuation);
   }

   @Override
   public final Object invoke(Object coroutineScope, Object continuation) {
      return ((LoopbackReachable)this.create((CoroutineScope)coroutineScope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object object) {
      CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
      ChatUtilsKt.throwIfFailed(object);
      List hosts = RuntimeLimits.LOOPBACK_HOSTS;
      int port = this.port;
      boolean reachable = false;
      // An empty host list skips the loop, which leaves the answer false.
      if (!(hosts instanceof Collection) || !hosts.isEmpty()) {
         for (String host : (List<String>) hosts) {
            RuntimeLimits probe = this.probe;
            Socket socket = new Socket();
            try {
               try {
                  // With the RuntimeLimits constructor the wait is 300 ms. A timeout throws
                  // SocketTimeoutException, which is an IOException, so it is handled like a
                  // refused connection.
                  socket.connect(new InetSocketAddress(host, port), probe.timeoutMillis);
               } catch (Throwable e) {
                  // The socket is closed before any connect failure is rethrown. Errors other than
                  // IOException then escape the loop and fail the coroutine.
                  UiHelpers.closeFinally(socket, e);
                  throw e;
               }
               UiHelpers.closeFinally(socket, null);
               reachable = true;
               break;
            } catch (IOException e) {
               // this host is not reachable, try the next one
            }
         }
      }
      return reachable;
   }
}
