/*
 * Turns a JSON idea feed into Feed objects and shows a daily notification at most once per idea.
 * fetchIdeConfig downloads the feed with httpClient, parses it through parseIdeConfig and caches
 * the raw body under "json" in the "bangunweb_ide" preferences. showDailyNotification reads the
 * same preferences file to remember which daily id it already announced. Both parsers share the
 * same placeholder substitution, and isForAndroid and toJsonObjectList filter every array so that
 * malformed entries are dropped instead of throwing.
 */
package app.actions

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.prefs.saveString
import app.preview.CharPredicates
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

internal object IdeRepository {
    /**
     * Exposed as a plain static field; its value is the OkHttp client that fetchIdeConfig calls.
     */
    @JvmField
    val httpClient = CharPredicates.D { SettingsLambdas(2).invoke() as okhttp3.OkHttpClient }

    /**
     * Notifikasi harian: maksimal sekali per idea-id; ketukan membuka aplikasi.
     */
    fun showDailyNotification(context: android.content.Context, feed: Feed?) {
        val d = feed?.daily ?: return
        val pref = context.getSharedPreferences("bangunweb_ide", android.content.Context.MODE_PRIVATE)

        // Hanya sekali per idea-id harian.
        if (pref.getString("diberitahu", null) == d.id) return
        // The id is stored before the freshness, permission and channel checks, so an idea skipped
        // by any of them is never offered again.
        pref.saveString("diberitahu", d.id)
        // Hanya tampilkan untuk hari yang masih segar (≤1 hari).
        val fresh = runCatching {
            // Fresh means no earlier than yesterday in the Jakarta zone: on the 10th, a date on
            // the 9th passes and one on the 8th fails; an unparseable date counts as stale.
            !java.time.LocalDate.parse(d.date).isBefore(
                java.time.LocalDate.now(java.time.ZoneId.of("Asia/Jakarta")).minusDays(1)
            )
        }.getOrDefault(false)
        if (!fresh) return
        // Izin notifikasi runtime diperiksa di Android 13+.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU &&
            app.preview.CharPredicates.n(context, android.Manifest.permission.POST_NOTIFICATIONS)
            != android.content.pm.PackageManager.PERMISSION_GRANTED
        ) return
        // Kanal "ide_harian" dipakai untuk notifikasi ide harian.
        val nm = context.getSystemService(android.app.NotificationManager::class.java) ?: return
        // The channel is created only when it is missing; later calls reuse it under the same id.
        if (nm.getNotificationChannel("ide_harian") == null) {
            nm.createNotificationChannel(
                android.app.NotificationChannel("ide_harian", "Ide proyek harian",
                    android.app.NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        // With request code 1 and FLAG_UPDATE_CURRENT, each call updates the same pending intent
        // instead of adding another.
        val pi = android.app.PendingIntent.getActivity(context, 1, intent,
            android.app.PendingIntent.FLAG_IMMUTABLE or android.app.PendingIntent.FLAG_UPDATE_CURRENT)
        val n = NotificationCompat.Builder(context, "ide_harian")
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle("Ide proyek hari ini: ${d.title}")
            .setContentText(d.summary)
            .setStyle(NotificationCompat.BigTextStyle().bigText(d.summary))
            .setContentIntent(pi)
            .setAutoCancel(true)
            .build()
        // The fixed id 7301 makes a newer daily notification replace the previous one; any
        // exception from posting is swallowed.
        runCatching { NotificationManagerCompat.from(context).notify(7301, n) }
    }

    // ── Konfigurasi harian ──────────────────────────────────────────────────

    internal fun fetchIdeConfig(context: android.content.Context): Feed? =
        runCatching {
            // execute blocks, so callers must stay off the main thread; any network or JSON error
            // ends as null through runCatching.
            httpClient.value.newCall(
                Request.Builder().url("https://app.example/api/ai/ide?k=android")
                    .header("Accept", "application/json").build()
            ).execute().use { resp ->
                if (!resp.isSuccessful) return@runCatching null  // non-2xx = tidak usah ganti
                // The body is parsed before it is cached, so only a body that parses as a JSON
                // object is written.
                val body = resp.body?.string() ?: return@runCatching null
                val feed = parseIdeConfig(JSONObject(body))
                // Sukses — tulis body ke cache DAN gunakan `feed` untuk pemanggilan ini.
                context.getSharedPreferences("bangunweb_ide", android.content.Context.MODE_PRIVATE)
                    .edit().putString("json", body).apply()
                feed
            }
        }.getOrNull()

    internal fun parseIdeConfig(cfg: JSONObject): Feed {
        // Placeholder {nama} diganti dengan nilai dari "pengganti"."android".
        val shared = cfg.optJSONObject("pengganti")?.optJSONObject("android")
        // Replaces {name} with the matching string from pengganti.android. If that object is
        // absent, the placeholder stays; if only the key is missing, optString gives an empty
        // string. Example: "Buat {kota}" with kota = "Bandung" becomes "Buat Bandung".
        fun se(s: String) = s.replace(Regex("\\{(\\w+)\\}")) { shared?.optString(it.groupValues[1]) ?: it.value }

        // History entries with a blank id are dropped because parseDailyIdea returns null for
        // them.
        val history = cfg.optJSONArray("riwayat").toJsonObjectList().mapNotNull { parseDailyIdea(shared, it) }

        val groups = cfg.optJSONArray("grup").toJsonObjectList()
            .filter { it.isForAndroid() }
            .map { g ->
                Group(
                    name = g.optString("nama"),
                    note = g.optString("catatan").takeIf { s -> !s.isNullOrBlank() && s != "null" }
                        ?.let { se(it) },
                    ideas = g.optJSONArray("ide").toJsonObjectList().filter { it.isForAndroid() }.map { i ->
                        Idea(
                            title = i.optString("judul"),
                            prompt = se(i.optString("prompt")),
                        )
                    },
                )
            }.filter { it.ideas.isNotEmpty() }
        return Feed(daily = parseDailyIdea(shared, cfg.optJSONObject("harian")), history = history, groups = groups)
    }

    /** Tiap item harus menunjuk ke aplikasi ini ("android"). Tanpa array `platform` = semua platform. */
    fun JSONObject.isForAndroid(): Boolean {
        // Only a missing array means all platforms; an empty array matches none.
        val platforms = optJSONArray("platform") ?: return true
        return (0 until platforms.length()).any { platforms.optString(it) == "android" }
    }

    /**
     * A null array gives an empty list, and elements that aren't objects are skipped.
     */
    fun JSONArray?.toJsonObjectList(): List<JSONObject> =
        if (this == null) emptyList()
        else (0 until length()).mapNotNull { optJSONObject(it) }

    /**
     * Titik ekstrak tunggal untuk slot "harian" maupun entri "riwayat".
     * Null jika item tidak ada atau `id` kosong.
     */
    fun parseDailyIdea(shared: JSONObject?, item: JSONObject?): Daily? {
        fun se(s: String) = s.replace(Regex("\\{(\\w+)\\}")) { shared?.optString(it.groupValues[1]) ?: it.value }
        // A blank id rejects the whole item, since showDailyNotification deduplicates on that id.
        val i = item?.takeIf { it.optString("id").isNotBlank() } ?: return null
        return Daily(
            id = i.optString("id"),
            date = i.optString("tanggal"),
            title = i.optString("judul"),
            trend = i.optString("tren").takeIf { it.isNotBlank() },
            summary = i.optString("ringkas"),
            prompt = se(i.optString("prompt")),
        )
    }
}
