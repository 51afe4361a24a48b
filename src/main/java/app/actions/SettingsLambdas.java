/*
 * Produces a fresh value, chosen by kind, each time invoke runs. The values are defaults wrapped
 * by mutableStateOf or mutableIntStateOf, a new HTTP client, a random id, a clock reading, or a one-off file
 * selection. Nothing is cached in the object, so two calls for the same kind build separate
 * results.
 */
package app.actions;

import app.compose.MangledComposablesKt;
import androidx.compose.runtime.SnapshotIntStateKt;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.ui.text.input.TextFieldValue;
import kotlin.Unit;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import java.io.File;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import app.agent.Agent;
import app.runtime2.RuntimeUtils;
import app.preview.LifecycleHelper;
import app.preview.PreviewState;
import app.storage.StorageRoots;

public final class SettingsLambdas implements Function0 {
    /**
     * Selects the branch; 29 and above, and negatives, reach the default, which passes null to
     * mutableStateOf.
     */
    public final int kind;

    public SettingsLambdas(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
            case 1:
                return SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
            case 2:
                // A new client with a 20-second call timeout is built on every call, so repeated
                // calls get separate clients.
                return new OkHttpClient.Builder().callTimeout(20L, TimeUnit.SECONDS).build();
            case 3:
                return SnapshotIntStateKt.mutableIntStateOf(0);
            case 4:
                return SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
            case 5:
                return UUID.randomUUID().toString();
            case 6:
                return StorageRoots.NONE;
            case 7:
                return SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
            case 8:
                return SnapshotStateKt.mutableStateOf(SetsKt.emptySet(), SnapshotStateKt.structuralEqualityPolicy());
            case 9:
                // Converts the monotonic nanosecond clock to milliseconds by integer division, so
                // 5,000,999,999 ns gives 5000. It measures elapsed time, not wall-clock time.
                return Long.valueOf(System.nanoTime() / 1000000);
            case 10:
                File file = LifecycleHelper.browserStatusFile;
                // Acts only while no preview is shown (state holds null); otherwise this branch does nothing
                // and returns Unit.INSTANCE.
                if (((PreviewState) LifecycleHelper.state.getValue()) == null) {
                    // currentDirectory is set even when the status file is null, but writing
                    // the "user" tag needs a non-null file.
                    LifecycleHelper.currentDirectory = file;
                    LifecycleHelper.refresh(true);
                    if (file != null) {
                        RuntimeUtils.writeStateJson(file, "user");
                    }
                }
                return Unit.INSTANCE;
            case 11:
                return Unit.INSTANCE;
            case 12:
                return SnapshotStateKt.mutableStateOf(MangledComposablesKt.textFieldValue(""), SnapshotStateKt.structuralEqualityPolicy());
            case 13:
                return SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
            case 14:
                return SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
            case 15:
                return Unit.INSTANCE;
            case 16:
                // Unlike the neighbouring branches, this returns a bare Boolean rather than a
                // value wrapped by mutableStateOf.
                return Boolean.FALSE;
            case 17:
                return SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
            case 18:
                return SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
            case 19:
                return SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
            case 20:
                return SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
            case 21:
                return SnapshotStateKt.mutableStateOf(SetsKt.setOf(Agent.OPEN_CODE), SnapshotStateKt.structuralEqualityPolicy());
            case 22:
                return SnapshotIntStateKt.mutableIntStateOf(0);
            case 23:
                return SnapshotIntStateKt.mutableIntStateOf(1);
            case 24:
                return SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
            case 25:
                return SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
            case 26:
                return SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
            case 27:
                return SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
            case 28:
                return SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
            default:
                return SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());
        }
    }
}
