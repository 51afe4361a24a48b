/*
 * Wraps one synchronous OkHttp request as a no-argument function, running it on the client held by
 * a ProviderHttpContext and returning the Response. Every variant issues the same blocking call,
 * which holds the calling thread until the response arrives or an IOException is raised.
 */
package app.settings;

import java.io.IOException;
import kotlin.jvm.functions.Function0;
import okhttp3.Request;

public final class HttpCallExecutor implements Function0 {
    public final ProviderHttpContext httpContext;
    public final Request r;
    public final int variant;

    public HttpCallExecutor(final ProviderHttpContext httpContext, final Request request, final int variant) {
        this.variant = variant;
        this.httpContext = httpContext;
        this.r = request;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.variant) {
                case 0: {
                    // Each invocation creates a fresh Call from the stored Request, so invoking
                    // the function twice sends the request twice. The caller receives the Response
                    // and is responsible for closing it.
                    return this.httpContext.httpClient.newCall(this.r).execute();
                }
                case 1: {
                    return this.httpContext.httpClient.newCall(this.r).execute();
                }
                default: {
                    return this.httpContext.httpClient.newCall(this.r).execute();
                }
            }
        } catch (IOException e) {
            // The caller expects the original IOException, not a wrapper.
            throw HttpCallExecutor.<RuntimeException>rethrow(e);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site and the cast to T is erased at runtime,
     * so the checked exception leaves without a throws clause. The return type only lets callers
     * write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable throwable) throws T {
        throw (T) throwable;
    }
}
