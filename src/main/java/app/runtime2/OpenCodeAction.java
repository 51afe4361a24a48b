/*
 * Coroutine body that removes a named server for the "opencode" client set through
 * McpConfigManager and returns the int result.
 */
package app.runtime2;

import app.chat.ChatUtilsKt;

import java.util.Set;

public final class OpenCodeAction extends H3.i_2 implements O3.e_2 {
    public final RuntimeListener finder;

    public final String name;

    public OpenCodeAction(RuntimeListener mcpConfigManager, String name, F3.d_2 continuation) {
        super(2, continuation);
        this.finder = mcpConfigManager;
        this.name = name;
    }

    @Override
    public final F3.d_2 create(Object obj, F3.d_2 continuation) {
        return new OpenCodeAction(finder, name, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((OpenCodeAction) create(scope, (F3.d_2) completion)).invokeSuspend(A3.A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int removed;
        G3.a_2 coroutineSuspended = G3.a_2.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        // The client set argument is built by passing "opencode" to B3.G_2.J.
        Set clients = B3.G_2.J("opencode");
        // finder is cast to McpConfigManager, so any other RuntimeListener implementation throws
        // ClassCastException here.
        removed = ((McpConfigManager) finder).removeServer(name, clients);
        // The int is boxed to an Integer as the body's result.
        return removed;
    }

}
