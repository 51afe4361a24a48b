/*
 * The Antigravity release that ReleaseResolver falls back to (1.5.27) when the release lookup
 * fails: its archives stand on the release server beside the lookup, under download/v1.5.27/, with
 * no digest to check them by. The release server is a setting (andcode.antigravity.releases).
 */
package app.runtime2

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

internal object ReleaseAssets {
    val arm64: AntigravityAsset get() = asset("agy_cli_linux_arm64.tar.gz")

    val x86_64: AntigravityAsset get() = asset("agy_cli_linux_x64.tar.gz")

    private fun asset(name: String) =
        AntigravityAsset(name, antigravityReleaseEndpoint().resolve("download/v1.5.27/$name").toString(), null, 0)
}

/** The release lookup's address: the system property andcode.antigravity.releases (GitHub's release form). */
internal fun antigravityReleaseEndpoint(): HttpUrl =
    checkNotNull(System.getProperty("andcode.antigravity.releases")) { "No Antigravity release server is set" }.toHttpUrl()
