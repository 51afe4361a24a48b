/*
 * Groups what provider HTTP calls share: a preference store, one OkHttpClient created per context,
 * and a JSON configuration from AgentTreeScreenKt.Json. HttpCallExecutor takes the client from
 * here, so executors built on one context share its connection pool.
 */
package app.settings;

import app.chat.BuilderLambda;
import app.prefs.PreferenceStore;
import app.ui2.AgentTreeScreenKt;
import kotlinx.serialization.json.Json;
import okhttp3.OkHttpClient;

public final class ProviderHttpContext {
    public final PreferenceStore preferenceStore;
    public final OkHttpClient httpClient;
    public final Json scope;
    public final String baseUrl;

    public ProviderHttpContext(final PreferenceStore preferenceStore) {
        final OkHttpClient okHttpClient = new OkHttpClient();
        final Json json = AgentTreeScreenKt.Json(new BuilderLambda(22));
        this.preferenceStore = preferenceStore;
        this.httpClient = okHttpClient;
        this.scope = json;
        this.baseUrl = "";
    }
}
