/*
 * Coroutine body that hands four strings to the ClaudeCodeProvider's storageLayout.writeFile, in
 * the order first, second, third, fourth. It runs synchronously when invoked.
 */
package app.runtime2;

import app.chat.ChatUtilsKt;

public final class RecordAction extends H3.i_2 implements O3.e_2 {

    public final ClaudeCodeProvider connection;
    public final String first;
    public final String second;
    public final String third;
    public final String fourth;

    public RecordAction(ClaudeCodeProvider claudeCodeProvider, String first, String second, String third, String fourth, F3.d_2 continuation) {
        super(2, continuation);
        this.connection = claudeCodeProvider;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final F3.d_2 create(Object value, F3.d_2 continuation) {
        String third = this.third;
        String fourth = this.fourth;
        // Ignores the scope value and rebuilds the action with the same provider and strings.
        return new RecordAction(connection, first, second, third, fourth, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        RecordAction action = (RecordAction) create(scope, (F3.d_2) completion);
        A3.A_2 unit = A3.A_2.a;
        action.invokeSuspend(unit);
        // The result of invokeSuspend is dropped, and the caller always receives A3.A_2.a.
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        G3.a_2 coroutineSuspended = G3.a_2.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        // writeFile is not guarded, so its exceptions surface from invoke.
        connection.storageLayout.writeFile(first, second, third, fourth);
        return A3.A_2.a;
    }

}
