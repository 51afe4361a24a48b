/*
 * Runs a device-code login: it requests a code, publishes it through modelsState as Waiting, then
 * polls until the server reports ok, rejects, expires, or the deadline passes. On success the
 * received key goes to validateKey, and every failure ends in an exception for the caller.
 */
package app.actions

import kotlinx.coroutines.delay
import java.io.IOException

class DeviceLoginFlow(private val service: AccountService) {
    suspend fun run() {
        service.modelsState.value = LoadState.Idle

        val (status, start) = service.postForm(
            "${siteUrl()}/api/device/start",
            arrayOf("client" to "Android"),
        )
        if (status != 200) throw IOException("Server Sitecraft sedang sibuk (HTTP $status).")
        val verificationUrl = start.getString("verification_url")
        // Only links on the expected site are accepted, and anything else aborts before a code is
        // published.
        if (!verificationUrl.startsWith("https://sitecraft.example/")) error("Alamat login tidak dikenal.")
        service.modelsState.value = LoadState.Waiting(start.getString("user_code"), verificationUrl)

        val deviceCode = start.getString("device_code")
        // The server interval is clamped to 2–15 s, so 1 becomes 2000 ms, and the expiry defaults
        // to 600 s.
        val interval = start.optLong("interval", 3).coerceIn(2, 15) * 1000L
        val deadline = System.currentTimeMillis() + start.optLong("expires_in", 600) * 1000L
        while (System.currentTimeMillis() < deadline) {
            delay(interval)
            val (pollStatus, poll) = try {
                service.postForm(
                    "${siteUrl()}/api/device/poll",
                    arrayOf("device_code" to deviceCode),
                )
            } catch (e: IOException) {
                // Kesalahan jaringan: coba lagi pada putaran berikutnya.
                continue
            }
            if (poll.optString("status") == "ok") {
                val key = poll.getString("api_key")
                val name = poll.optJSONObject("account")?.optString("name")
                // A blank or literal "null" hosting key is passed as null.
                val hostingKey = poll.optString("hosting_key").takeIf { it.isNotBlank() && it != "null" }
                service.validateKey(key, name, hostingKey)
                return
            }
            // Other statuses, such as still pending, just loop to the next poll.
            if (pollStatus == 403) throw IOException("Sambungan ditolak di browser.")
            if (pollStatus == 410) throw IOException("Kode kedaluwarsa. Coba lagi.")
        }
        throw IOException("Kode kedaluwarsa. Coba lagi.")
    }
}
