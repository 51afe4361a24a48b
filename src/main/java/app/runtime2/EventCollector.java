/*
 * Replays stored pending prompts as events. It is a one-argument suspend block that finishes in a
 * single pass without suspending. It takes the session's RuntimeWork and claims every stored
 * request whose id is not yet in the shared handled set. It then converts the claimed ones and
 * emits one QuestionAsked or PermissionAsked event per request to the session's event sink.
 * Because handled lives on RuntimeWork and outlives this object, repeated runs emit each request
 * id at most once.
 */
package app.runtime2;

import app.chat.ChatUtilsKt;
import app.runtime.work.RuntimeWork;
import com.dalvaro.andcode.core.api.OpenCodeEvent;
import com.dalvaro.andcode.core.api.QuestionRequest;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

public final class EventCollector extends SuspendLambda implements Function1<Object, Object> {
    public final SessionManager session;

    public EventCollector(SessionManager sessionManager, Continuation continuation) {
        super(1, continuation);
        this.session = sessionManager;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Continuation continuation) {
        return new EventCollector(this.session, continuation);
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Each invocation builds a fresh instance through create with the same session, so runs
        // share no state except what RuntimeWork holds.
        return ((EventCollector) create((Continuation) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(result);
        SessionManager sessionManager = this.session;
        RuntimeWork runtimeWork = sessionManager.runtimeWork;
        ArrayList arrayList = new ArrayList();
        // Only requests whose id has not been handled yet are re-emitted
        for (StoredRequest2 storedRequest2 : (ArrayList<StoredRequest2>) runtimeWork.storedRequests()) {
            String key = storedRequest2.getRequestId();
            // A concurrent key set's add returns false for an id already present, so a duplicate
            // id is skipped, even one claimed by another thread at the same moment.
            if (((ConcurrentHashMap.KeySetView) runtimeWork.handled).add(key)) {
                arrayList.add(RuntimeWork.toStoredRequest(storedRequest2));
            }
        }
        // Every id is claimed in the first loop before any event is emitted in this one.
        for (StoredRequest storedRequest : (ArrayList<StoredRequest>) arrayList) {
            PromptKind kind = storedRequest.getKind();
            // For the kind mapped to case 1, a question conversion is tried first; when it returns
            // null the request falls back to a permission event, so every claimed request yields
            // exactly one event.
            switch (PermissionSwitchMap.$SwitchMap$app$runtime2$PromptKind[kind.ordinal()]) {
                case 1:
                    QuestionRequest questionRequest = runtimeWork.toQuestionRequest(storedRequest);
                    if (questionRequest != null) {
                        sessionManager.eventSink.emit(new OpenCodeEvent.QuestionAsked(questionRequest));
                        break;
                    } else {
                        sessionManager.eventSink.emit(new OpenCodeEvent.PermissionAsked(runtimeWork.toPermissionRequest(storedRequest)));
                        break;
                    }
                default:
                    sessionManager.eventSink.emit(new OpenCodeEvent.PermissionAsked(runtimeWork.toPermissionRequest(storedRequest)));
                    break;
            }
        }
        return Unit.INSTANCE;
    }
}
