/*
 * Provides a stateless singleton coroutine-context element whose T() value is always 0.0F. fold
 * applies the operation to the initial value and this element, while get, minusKey and plus
 * delegate to shared g3.b_2 helpers.
 */
package app.acp.session;

public final class ZeroFloatElement implements e0.r_2 {
    public static final ZeroFloatElement INSTANCE = new ZeroFloatElement();

    @Override
    public final Object fold(Object initial, O3.Function2 operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public final F3.CoroutineContext minusKey(F3.CoroutineContext.Key key) {
        return g3.b_2.D(this, key);
    }

    @Override
    public final float T() {
        return 0.0F;
    }

    @Override
    public final F3.CoroutineContext.Element get(F3.CoroutineContext.Key key) {
        return g3.b_2.p(this, key);
    }

    @Override
    public final F3.CoroutineContext plus(F3.CoroutineContext context) {
        return g3.b_2.E(this, context);
    }
}
