/*
 * Connects the app to the BangunWeb router and writes its provider entry into OpenCode's config.
 * validateKey checks a key against the account endpoint, then loadModels fetches the model
 * catalog, adds optional IDR prices and stores the catalog and chosen model. Only after both steps
 * succeed are the key, name and models saved and the state set to connected. writeOpenCodeConfig
 * later reads the stored catalog and model from the same SharedPreferences to build the config
 * file. The "cleanup" flag in those preferences decides whether the provider entry is stripped
 * when no key is stored.
 */
package app.actions

import android.content.Context
import app.chat.ui.AppSettingsStore
import app.files.updateJsonFile
import app.prefs.PreferenceStore
import app.runtime2.CredentialStore
import app.runtime2.ProviderConfig
import app.runtime2.ProviderRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

class BangunWebProvider(
    context: Context,
    val preferenceStore: PreferenceStore,
    private val keyStore: AppSettingsStore,
    val authChecker: CredentialStore,
    val providerRegistry: ProviderRegistry,
    client: OkHttpClient,
    val scope: CoroutineScope
) {
    val prefs = context.getSharedPreferences("bangunweb", Context.MODE_PRIVATE)
    /**
     * With redirects turned off, a 3xx reply comes back as its own status code, so validateKey
     * reports it as an HTTP error.
     */
    val httpClient =
        client.newBuilder()
            .callTimeout(30, TimeUnit.SECONDS)
            .followRedirects(false)
            .followSslRedirects(false)
            .build()
    /**
     * The starting state depends only on whether a key is already stored; the name comes from the
     * value validateKey saved earlier.
     */
    val modelsState =
        MutableStateFlow<ConnectionState>(if (authChecker.hasKey(id)) ConnectedState(prefs.getString("name", null)) else SignedOutUser)
    val modelsFlow = modelsState.asStateFlow()
    /**
     * validateKey awaits this hook last, after the key, catalog and state have all been updated.
     */
    var onKeyChanged: suspend () -> Unit = {}
    private var checkJob: Job? = null

    suspend fun postForm(url: String, form: Array<Pair<String, String>>) =
        withContext(Dispatchers.IO) {
            fetchJson(
                this@BangunWebProvider, Request.Builder()
                    .url(url)
                    .post(
                        FormBody.Builder().apply {
                            // Each pair becomes one form field, sent in array order.
                            form.forEach { add(it.first, it.second) }
                        }.build()
                    )
            )
        }

    suspend fun validateKey(key: String, name: String? = null, hostingKey: String? = null) {
        // Observers see Checking from here on; only a fully successful run replaces it with
        // ConnectedState.
        modelsState.value = Checking
        val (validation, _) = getJson("${routerUrl()}/v1/account", key)
        // 401 and 403 get a "key rejected" message; any other status other than 200, including
        // redirects, gets the retry message.
        if (validation == 401 || validation == 403) {
            throw IOException("Kunci ditolak. Buat kunci baru di bangunweb.com/akun/ai")
        }
        if (validation != 200) throw IOException("Kunci belum bisa diperiksa (HTTP $validation). Coba lagi.")
        val models = loadModels()
        // The key is saved only after the account check and the catalog load both succeed, so a
        // failure leaves the stored credentials as they were.
        authChecker.saveKey(id, key)
        hostingKey?.let { preferenceStore.prefs.edit().putString("bangunweb_hosting_key", it).apply() }
        // A blank name is stored as null, and any pending cleanup request is cleared.
        prefs.edit().putString("name", name?.takeIf { it.isNotBlank() }).remove("cleanup").apply()
        keyStore.setModel(id, models)
        modelsState.value = ConnectedState(name?.takeIf { it.isNotBlank() })
        onKeyChanged()
    }

    suspend fun loadModels(): String {
        val (setup, setupDoc) = getJson("${routerUrl()}/v1/setup/opencode")
        if (setup != 200) throw IOException("Daftar model belum bisa dimuat (HTTP $setup).")
        val opencode = setupDoc.getJSONObject("config")
        val models = opencode.getJSONObject("provider").getJSONObject(id).getJSONObject("models")
        // Throws IllegalStateException rather than IOException when the setup catalog has no
        // models.
        check(models.length() > 0) { "Daftar model kosong." }
        // Berikan metadata harga dalam Rupiah dari endpoint /v1/models
        runCatching {
            // The status code is ignored here; any failure in this block is swallowed by
            // runCatching, so prices are optional.
            val (_, payload) = getJson("${routerUrl()}/v1/models")
            val data = payload.optJSONArray("data")
            // A missing data array makes the loop run zero times.
            for (i in 0 until (data?.length() ?: 0)) {
                val item = data!!.optJSONObject(i) ?: continue
                // Only entries priced in IDR that also appear in the setup catalog get a cost
                // object; other entries are skipped.
                val pricing = item.optJSONObject("pricing")?.takeIf { it.optString("currency") == "IDR" } ?: continue
                val model = models.optJSONObject(item.optString("id")) ?: continue
                model.put(
                    "cost",
                    JSONObject()
                        .put("input", pricing.optDouble("input_per_million", 0.0))
                        .put("output", pricing.optDouble("output_per_million", 0.0))
                )
            }
        }
        val ids = models.keys().asSequence().toList()
        // Example: with ids [bw-swift, bw-pro] and config model "bangunweb/bw-pro", the result is
        // bw-pro; with an unknown model it falls back to bw-swift, and without bw-swift to the
        // first id.
        val selected = opencode.optString("model").removePrefix("bangunweb/").takeIf(ids::contains)
            ?: ids.firstOrNull { it == "bw-swift" }
            ?: ids.first()
        providerRegistry.register(ProviderConfig(id, "BangunWeb AI", "${routerUrl()}/v1", ids))
        // The catalog is saved with any added costs, for writeOpenCodeConfig to read later.
        prefs.edit().putString("models", models.toString()).putString("model", selected).apply()
        return selected
    }

    private suspend fun getJson(url: String, key: String? = null) =
        withContext(Dispatchers.IO) {
            fetchJson(this@BangunWebProvider,
                Request.Builder().url(url).apply {
                        if (key != null) header("Authorization", "Bearer $key")
                    }
                )
        }

    /**
     * The previous job is cancelled first, so checks started here do not overlap.
     */
    fun launchCheck(block: suspend () -> Unit) {
        checkJob?.cancel()
        checkJob = scope.launch { block() }
    }

    // Android-setup route: the account's sign-out and recheck.
    /** Signs out of the hosting account (clearHostingSession). */
    fun signOut() = launchCheck { clearHostingSession(this) }

    /** Checks the stored key again; a failure shows as LoadState.Failed. */
    fun refresh() {
        val key = preferenceStore.managedProviderApiKeys()[id] ?: return
        launchCheck { ErrorReportingCoroutine({ validateKey(key, prefs.getString("name", null)) }, this).run() }
    }

    /**
     * Does blocking file I/O on the calling thread. The config lives at root/.config/opencode
     * inside the workspace.
     */
    fun writeOpenCodeConfig(workspace: File) {
        val configFile = File(workspace, "root/.config/opencode/opencode.json")
        val configParent = configFile.parentFile ?: return
        File(configParent, "node_modules").mkdirs()
        val packageLock = File(configParent, "package-lock.json")
        // Lockfile that only declares the OpenCode plugin dependency
        if (!packageLock.exists()) {
            // The lockfile is written only when missing; an existing one is never overwritten.
            packageLock.writeText(
                "{\"packages\":{\"\":{\"dependencies\":{\"@opencode-ai/plugin\":\"*\"}}}}"
            )
        }
        // Runs on every call whether or not a key is stored: sets the env flag, drops __session
        // and disables the opencode provider.
        configFile.updateJsonFile { json ->
            if (!json.has("env")) {
                json.put("env", JSONObject())
            }
            json.getJSONObject("env").put("OPENCODE_DISABLE_PROJECT_CONFIG", "1")

            json.remove("__session")
            json.put("disabled_providers", org.json.JSONArray(listOf("opencode")))
        }
        // Without a key, the provider entry is removed only if the cleanup flag is set and the
        // file exists; nothing else below runs.
        if (!authChecker.hasKey(id)) {
            // Remove BangunWeb entries only when a cleanup was requested
            if (prefs.getBoolean("cleanup", false) && configFile.isFile) configFile.updateJsonFile { json ->
                json.optJSONObject("provider")?.remove(id)
                // A later run with a key replaces this value with the BangunWeb model, because the
                // opencode provider is disabled (see the has("model") check).
                json.put("model", "opencode/gpt-5-nano")
            }
            return
        }
        // No stored catalog means validateKey has never finished, so no provider entry is written.
        val models = prefs.getString("models", null) ?: return
        val catalogJson = JSONObject(models)
        val selected = "bangunweb/${prefs.getString("model", "bw-swift")}"
        // The whole provider object is replaced, so it ends up holding only the bangunweb entry.
        // Every catalog model also gets max_tokens 131,072.
        configFile.updateJsonFile { json ->
            json.put("provider", JSONObject().put(
                    id,
                    JSONObject()
                        .put("options", JSONObject().put("baseURL", "${routerUrl()}/v1").put("max_tokens", 131_072))
                        .put("models", catalogJson.also { catalog ->
                            catalog.keys().forEach { catalog.getJSONObject(it).put("options", JSONObject().put("max_tokens", 131_072)) }
                        })
                ))
            // An existing model choice is kept; the selected model is written only when none is
            // set or the set one belongs to the disabled opencode provider.
            if (!json.has("model") || json.optString("model").startsWith("opencode/")) json.put("model", selected)
        }
    }

    private companion object {
        /**
         * The same id keys the stored credential, the registry entry, the model settings and the
         * provider entry in the config.
         */
        const val id = "bangunweb"
    }
}

/** The account server (the router the key is checked and the models served at): the setting andcode.account.url, else its public address. */
internal fun routerUrl(): String = (System.getProperty("andcode.account.url") ?: "https://router.bangunweb.com").trimEnd('/')

/** The site the device login starts and polls its code at: the setting andcode.site.url, else its public address. */
internal fun siteUrl(): String = (System.getProperty("andcode.site.url") ?: "https://sitecraft.example").trimEnd('/')
