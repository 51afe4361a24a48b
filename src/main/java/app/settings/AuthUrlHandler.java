/*
 * Runs once as a coroutine body and passes an authorization URL to a callback when one is present.
 * invoke builds a fresh instance bound to the given continuation through create, runs
 * invokeSuspend on it, and returns Unit, because the body never suspends. The URL is forwarded
 * only if the authorization object exists, its URL is non-null, and the URL is not blank. In every
 * other case nothing happens.
 */
package app.settings;

import app.chat.ChatUtilsKt;
import app.util.StringUtils;
import com.dalvaro.andcode.core.api.ProviderAuthAuthorization;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class AuthUrlHandler extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * May be null, which is handled like an authorization without a URL.
     */
    public final ProviderAuthAuthorization authorization;
    public final Function1 onUrl;

    public AuthUrlHandler(ProviderAuthAuthorization providerAuthAuthorization, Function1 function1, Continuation continuation) {
        super(2, continuation);
        this.authorization = providerAuthAuthorization;
        this.onUrl = function1;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new AuthUrlHandler(this.authorization, this.onUrl, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The CoroutineScope argument is only cast, not kept: create ignores its first parameter
        // and copies authorization and onUrl into the new instance.
        AuthUrlHandler authUrlHandler = (AuthUrlHandler) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        // The value invokeSuspend returns is dropped and Unit is returned instead, which holds
        // because the body finishes in a single step.
        authUrlHandler.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        String url;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        ProviderAuthAuthorization providerAuthAuthorization = this.authorization;
        if (providerAuthAuthorization != null && (url = providerAuthAuthorization.getUrl()) != null) {
            String str = url;
            // A URL that StringUtils.isBlank reports as blank is treated like a missing one, so
            // onUrl only receives non-blank values.
            if (StringUtils.isBlank(str)) {
                str = null;
            }
            if (str != null) {
                this.onUrl.invoke(str);
            }
        }
        return Unit.INSTANCE;
    }
}
