/*
 * Produces a fresh value, chosen by kind, each time invoke runs. The values are defaults wrapped
 * by S.d_2.S or S.d_2.R, a new HTTP client, a random id, a clock reading, or a one-off file
 * selection. Nothing is cached in the object, so two calls for the same kind build separate
 * results.
 */
package app.actions;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import app.agent.Agent;
import app.runtime2.RuntimeUtils;
import app.preview.LifecycleHelper;
import app.session.SessionInfo;
import app.storage.StorageRoots;

public final class SettingsLambdas implements O3.a_2 {
    /**
     * Selects the branch; 29 and above, and negatives, reach the default, which passes null to
     * S.d_2.S.
     */
    public final int kind;

    public SettingsLambdas(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return S.d_2.S(Boolean.FALSE, S.T_2.m);
            case 1:
                return S.d_2.S("", S.T_2.m);
            case 2:
                // A new client with a 20-second call timeout is built on every call, so repeated
                // calls get separate clients.
                return new OkHttpClient.Builder().callTimeout(20L, TimeUnit.SECONDS).build();
            case 3:
                return S.d_2.R(0);
            case 4:
                return S.d_2.S(Boolean.FALSE, S.T_2.m);
            case 5:
                return UUID.randomUUID().toString();
            case 6:
                return StorageRoots.defaultRoot;
            case 7:
                return S.d_2.S("", S.T_2.m);
            case 8:
                return S.d_2.S(B3.y_2.h, S.T_2.m);
            case 9:
                // Converts the monotonic nanosecond clock to milliseconds by integer division, so
                // 5,000,999,999 ns gives 5000. It measures elapsed time, not wall-clock time.
                return Long.valueOf(System.nanoTime() / 1000000);
            case 10:
                File file = LifecycleHelper.defaultFile;
                // Acts only while currentSession holds null; otherwise this branch does nothing
                // and returns A3.A_2.a.
                if (((SessionInfo) LifecycleHelper.currentSession.getValue()) == null) {
                    // selectedFile is set even when defaultFile is null, but registration under
                    // the "user" tag needs a non-null file.
                    LifecycleHelper.selectedFile = file;
                    LifecycleHelper.setSelected(true);
                    if (file != null) {
                        RuntimeUtils.registerFile(file, "user");
                    }
                }
                return A3.A_2.a;
            case 11:
                return A3.A_2.a;
            case 12:
                return S.d_2.S(new S0.B_2(6, "", 0L), S.T_2.m);
            case 13:
                return S.d_2.S("", S.T_2.m);
            case 14:
                return S.d_2.S(Boolean.FALSE, S.T_2.m);
            case 15:
                return A3.A_2.a;
            case 16:
                // Unlike the neighbouring branches, this returns a bare Boolean rather than a
                // value wrapped by S.d_2.S.
                return Boolean.FALSE;
            case 17:
                return S.d_2.S("", S.T_2.m);
            case 18:
                return S.d_2.S(Boolean.FALSE, S.T_2.m);
            case 19:
                return S.d_2.S("", S.T_2.m);
            case 20:
                return S.d_2.S("", S.T_2.m);
            case 21:
                return S.d_2.S(B3.G_2.J(Agent.OPEN_CODE), S.T_2.m);
            case 22:
                return S.d_2.R(0);
            case 23:
                return S.d_2.R(1);
            case 24:
                return S.d_2.S(Boolean.FALSE, S.T_2.m);
            case 25:
                return S.d_2.S(Boolean.FALSE, S.T_2.m);
            case 26:
                return S.d_2.S(Boolean.FALSE, S.T_2.m);
            case 27:
                return S.d_2.S(Boolean.FALSE, S.T_2.m);
            case 28:
                return S.d_2.S(Boolean.FALSE, S.T_2.m);
            default:
                return S.d_2.S(null, S.T_2.m);
        }
    }
}
