/*
 * Checks the hosting provider's key check, model catalog and config output against a local HTTP
 * server. The app's HTTP client is redirected to that server. A validated key is stored, selects
 * the setup config's default model, and puts the provider's models and prices into OpenCode's
 * config file. Signing out removes them, and pasting the key again brings them back. A rejected
 * key or one with the wrong prefix reports a failure and stores nothing.
 */
package app.actions

import androidx.test.core.app.ApplicationProvider
import app.chat.ui.AppSettingsStore
import app.prefs.PreferenceStore
import app.runtime2.LocalRuntimeManager
import app.runtime2.ProviderRegistry
import app.runtime2.RuntimeListener
import com.dalvaro.andcode.AndCodeApplication
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetSocketAddress

/** The hosting account's key check and model catalog, against a local server standing in for the router. */
@RunWith(RobolectricTestRunner::class)
class BangunWebProviderTest {
    private val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
    /**
     * Port 0 lets the system pick a free port. The account endpoint answers 200 only for the exact
     * bearer key and 401 otherwise, with no body.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/v1/account") { ex ->
            val ok = ex.requestHeaders.getFirst("Authorization") == "Bearer bwr_live_good"
            ex.sendResponseHeaders(if (ok) 200 else 401, -1); ex.close()
        }
        // The setup config lists two models and names one of them as the default.
        reply("/v1/setup/opencode", """{"config":{"model":"bangunweb/bw-pro","provider":{"bangunweb":{"models":{"bw-swift":{},"bw-pro":{}}}}}}""")
        // Only one model has prices in the catalog, so only that model should get a cost entry.
        reply("/v1/models", """{"data":[{"id":"bw-pro","pricing":{"currency":"IDR","input_per_million":100,"output_per_million":400}}]}""")
        start()
    }
    /** The app's client, sent to this machine's server in place of the router's host. */
    private val client = OkHttpClient.Builder().addInterceptor { chain ->
        val url = chain.request().url.newBuilder().scheme("http").host("127.0.0.1").port(server.address.port).build()
        chain.proceed(chain.request().newBuilder().url(url).build())
    }.build()
    private val preferences = PreferenceStore(app)
    private val settings = AppSettingsStore(preferences)
    /**
     * The same settings store fills two constructor parameters, so one store sees every change.
     */
    private val provider = BangunWebProvider(
        app, preferences, settings, settings,
        ProviderRegistry(LocalRuntimeManager(File(app.filesDir, "runtime"), "", null, null), client, {}, object : RuntimeListener {}),
        client, CoroutineScope(Dispatchers.IO),
    )

    /**
     * Sends the body's length as the content length, which matches the byte count because the
     * bodies are ASCII.
     */
    private fun HttpServer.reply(path: String, body: String) = createContext(path) { ex ->
        ex.sendResponseHeaders(200, body.length.toLong()); ex.responseBody.use { it.write(body.toByteArray()) }
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun aPastedKeyConnectsTheAccountAndItsModelsGoIntoOpenCodesConfig() = runBlocking {
        // The leading space and trailing newline are stripped before the key is checked, since the
        // server accepts only the exact key.
        ErrorReportingCoroutine({ ValidateKeyAction(" bwr_live_good\n", provider)() }, provider).run()

        assertEquals(ConnectedState(null), provider.modelsFlow.value)
        assertTrue(settings.hasKey("bangunweb"))
        // The setup config's default "provider/model" string is split into the selected provider
        // id and model id.
        assertEquals("bangunweb" to "bw-pro", settings.settingsState.value.providerId to settings.settingsState.value.modelId)
        val workspace = File(app.filesDir, "ws")
        provider.writeOpenCodeConfig(workspace)
        val config = JSONObject(File(workspace, "root/.config/opencode/opencode.json").readText())
        assertEquals("bangunweb/bw-pro", config.getString("model"))
        val models = config.getJSONObject("provider").getJSONObject("bangunweb").getJSONObject("models")
        // output_per_million 400 becomes an output cost of 400.0. The model with no catalog price
        // gets no cost object.
        assertEquals(400.0, models.getJSONObject("bw-pro").getJSONObject("cost").getDouble("output"), 0.0)
        assertFalse(models.getJSONObject("bw-swift").has("cost"))

        // Signing out sets the signed-out state. The next config write then has no entry for the
        // provider.
        clearHostingSession(provider)
        assertEquals(SignedOutUser, provider.modelsFlow.value)
        provider.writeOpenCodeConfig(workspace)
        assertFalse(JSONObject(File(workspace, "root/.config/opencode/opencode.json").readText()).getJSONObject("provider").has("bangunweb"))
    }

    @Test
    fun aKeyPastedAgainAfterSigningOutPutsTheAccountsModelBackIntoOpenCodesConfig() = runBlocking {
        val workspace = File(app.filesDir, "ws-again")
        ErrorReportingCoroutine({ ValidateKeyAction("bwr_live_good", provider)() }, provider).run()
        clearHostingSession(provider)
        provider.writeOpenCodeConfig(workspace)

        // A second paste after signing out has to put the default model back into the config.
        ErrorReportingCoroutine({ ValidateKeyAction("bwr_live_good", provider)() }, provider).run()
        provider.writeOpenCodeConfig(workspace)
        assertEquals("bangunweb/bw-pro", JSONObject(File(workspace, "root/.config/opencode/opencode.json").readText()).getString("model"))
    }

    @Test
    fun aRejectedOrMalformedKeyFailsWithItsMessageAndNoKeyIsStored() = runBlocking {
        // The prefix is right but the server answers 401, so the failure carries the rejected-key
        // message.
        ErrorReportingCoroutine({ ValidateKeyAction("bwr_live_bad", provider)() }, provider).run()
        assertEquals(Failed("Kunci ditolak. Buat kunci baru di bangunweb.com/akun/ai"), provider.modelsFlow.value)
        // The wrong prefix fails with the prefix message instead.
        ErrorReportingCoroutine({ ValidateKeyAction("sk-other", provider)() }, provider).run()
        assertEquals(Failed("Kunci BangunWeb diawali bwr_live_"), provider.modelsFlow.value)
        // Neither failed key is stored.
        assertFalse(settings.hasKey("bangunweb"))
    }
}
