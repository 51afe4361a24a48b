/*
 * Coroutine body that removes a named server for the "opencode" client set through
 * McpConfigManager and returns the int result.
 */
package app.runtime2;

import kotlin.Unit;
import kotlin.collections.SetsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import app.chat.ChatUtilsKt;

import java.util.Set;

public final class OpenCodeAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final RuntimeListener finder;

    public final String name;

    public OpenCodeAction(RuntimeListener mcpConfigManager, String name, Continuation continuation) {
        super(2, continuation);
        this.finder = mcpConfigManager;
        this.name = name;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new OpenCodeAction(finder, name, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((OpenCodeAction) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int removed;
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        // The client set argument is built by passing "opencode" to SetsKt.setOf.
        Set clients = SetsKt.setOf("opencode");
        // finder is cast to McpConfigManager, so any other RuntimeListener implementation throws
        // ClassCastException here.
        removed = ((McpConfigManager) finder).removeServer(name, clients);
        // The int is boxed to an Integer as the body's result.
        return removed;
    }

}
