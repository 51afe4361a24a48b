/*
 * Coroutine body that asks for the notification-posting permission only where the platform needs
 * it at runtime. It checks the API level first, then the current grant through
 * ContextCompat.checkSelfPermission, and only on a non-zero result forwards the permission name to
 * the captured launcher (a RequestPermission launcher). It does not wait for or read the user's answer.
 */
package app.chat2;

import android.content.Context;
import android.os.Build;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Requests the notification permission on Android 13+ when it is not granted yet. */
public final class NotificationPermissionRequest extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Context context;

    public final ActivityResultLauncher notifier;

    public NotificationPermissionRequest(
            Context       context,
            ActivityResultLauncher notifier,
            Continuation  continuation
    ) {
        super(2, continuation);
        this.context = context;
        this.notifier = notifier;
    }

    @Override
    public Continuation create(
            Object       value,
            Continuation continuation
    ) {
        return new NotificationPermissionRequest(context, notifier, continuation);
    }

    @Override
    public Object invoke(
            Object value,
            Object continuation
    ) {
        return ((NotificationPermissionRequest) create(value, (Continuation) continuation))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object coroutineSuspended) {

        ResultKt.throwOnFailure(coroutineSuspended);
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so on older devices the
        // body returns at once without checking or requesting.
        if (Build.VERSION.SDK_INT < 33) {
            return Unit.INSTANCE;
        }

        int permission = ContextCompat.checkSelfPermission(
                context,
                "android.permission.POST_NOTIFICATIONS"
        );
        // Any result other than 0 counts as not granted. For example, a denied permission on API
        // 34 leads to one request on every run of this body.
        if (permission != 0) {
            notifier.launch("android.permission.POST_NOTIFICATIONS");
        }
        return Unit.INSTANCE;
    }

}
