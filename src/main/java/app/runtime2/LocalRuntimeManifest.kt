/*
 * The app's bundled description of the local runtime (assets/local-runtime-manifest.json): the
 * runtime and OpenCode versions, the Alpine release, the loopback port and, per ABI, the download
 * URLs and SHA-256 digests of the Alpine rootfs and the OpenCode binary.
 */
package app.runtime2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.dalvaro.andcode.runtime.local.LocalRuntimeManifest")
data class LocalRuntimeManifest(
    val schemaVersion: Int,
    val runtimeVersion: String,
    val openCodeVersion: String,
    val alpineVersion: String,
    val port: Int,
    val architectures: Map<String, LocalRuntimeArchitecture>,
)
