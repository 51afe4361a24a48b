/*
 * Converts one input into one output on each call, with kind fixed at construction. It configures
 * kotlinx.serialization Json builders, removes the bangunweb provider from a JSON config, builds
 * prefixed names, extracts link addresses, parses a tab-separated pull request reference, and
 * reads single AppSettingsState fields. Kinds that configure a builder change their argument and
 * return Unit, so they fit as Json { } blocks. Kinds 9 and 10 feed the address pipeline in
 * ApplicationSupplier.
 */
package app.dispatch

import android.net.LinkAddress
import android.net.LinkProperties
import android.util.Log
import com.dalvaro.andcode.core.api.PullRequestRef
import install.InstallDeps
import kotlinx.serialization.json.JsonBuilder
import org.json.JSONObject
import preferences.EmptyPreferences
import app.chat.ui.AppSettingsState
import kotlin.reflect.KClass
import org.koin.ext.getFullName

/**
 * Maps one value by [kind]: Json builder setup, provider config cleanup,
 * network addresses, pull request references and settings fields.
 */
internal class ValueMapper(
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val result = Unit
        return when (kind) {
            // encodeDefaults writes properties that equal their defaults, isLenient accepts
            // relaxed JSON such as unquoted strings, and ignoreUnknownKeys skips unknown fields
            // instead of throwing. Kind 11 sets the same three flags.
            0 -> {
                val block = p1 as JsonBuilder
                block.encodeDefaults = true
                block.isLenient = true
                block.ignoreUnknownKeys = true
                result
            }
            1 -> {
                val block = p1 as JsonBuilder
                block.ignoreUnknownKeys = true
                block.isLenient = true
                result
            }
            // Edits root in place. It drops the bangunweb entry from the provider object, the
            // whole enabled_providers list, and model or small_model when they name a bangunweb
            // model. For example, model "bangunweb/x" is removed while "other/x" stays; a missing
            // key reads as an empty string and nothing is removed.
            2 -> {
                val root = p1 as JSONObject
                root.optJSONObject("provider")?.remove("bangunweb")
                root.remove("enabled_providers")
                val providerPrefix = "bangunweb/"
                listOf("model", "small_model").forEach { key ->
                    val value = root.optString(key)
                    if (value.startsWith(providerPrefix)) root.remove(key)
                }
                result
            }
            // Builds the prefixed form that kind 2 strips; for example, "m1" becomes
            // "bangunweb/m1".
            3 -> "bangunweb/${p1 as String}"
            4 -> (p1 as InstallDeps).missing
            5 -> "auto-${p1 as String}"
            // explicitNulls = false leaves null properties out of encoded output and lets absent
            // nullable fields decode as null.
            6 -> {
                val block = p1 as JsonBuilder
                block.ignoreUnknownKeys = true
                block.encodeDefaults = true
                block.explicitNulls = false
                result
            }
            7 -> {
                val block = p1 as JsonBuilder
                block.ignoreUnknownKeys = true
                result
            }
            8 -> (p1 as KClass<*>).getFullName()
            9 -> (p1 as LinkProperties).linkAddresses.asSequence()
            10 -> (p1 as LinkAddress).address
            11 -> {
                val block = p1 as JsonBuilder
                block.encodeDefaults = true
                block.isLenient = true
                block.ignoreUnknownKeys = true
                result
            }
            // For example, "p7\tacme/app#42" gives ("p7", PullRequestRef("acme", "app", 42)). Both
            // separators must be past index 0, so an empty project id or repository part gives
            // null, and lastIndexOf takes the final '#'.
            12 -> {
                // "<projectId>\t<owner>/<repo>#<number>"
                val encoded = p1 as String
                val projectSeparator = encoded.indexOf('\t')
                if (projectSeparator > 0) {
                    val projectId = encoded.substring(0, projectSeparator)
                    val reference = encoded.substring(projectSeparator + 1)
                    val number = reference.lastIndexOf('#')
                    if (number > 0) {
                        val repository = reference.substring(0, number).split('/')
                        // Exactly two non-blank path pieces are required, so "acme/app/x#1" or
                        // "acme/ #1" gives null, as does a non-numeric number such as "#x".
                        if (repository.size == 2 && repository.none { it.isBlank() }) {
                            reference.substring(number + 1).toIntOrNull()?.let {
                                projectId to PullRequestRef(repository[0], repository[1], it)
                            }
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
            13 -> {
                val block = p1 as JsonBuilder
                block.ignoreUnknownKeys = true
                block.isLenient = true
                block.encodeDefaults = true
                result
            }
            // Logs that the named encrypted preference file is unavailable and returns an
            // EmptyPreferences, so callers still receive a preferences object.
            14 -> {
                val fileName = p1 as String
                Log.e(
                    "EncryptedPreferences",
                    "Encrypted preferences '$fileName' are unavailable; settings will not be saved",
                )
                EmptyPreferences()
            }
            15 -> {
                val settings = p1 as AppSettingsState
                val host = settings.developmentHost
                val port = settings.developmentPort
                if (host != null && port != null) "$host/$port" else null
            }
            // Kinds 16 to 28 each return one AppSettingsState field unchanged.
            16 -> (p1 as AppSettingsState).developmentApiToken
            17 -> (p1 as AppSettingsState).providerRole
            18 -> (p1 as AppSettingsState).localModelUrl
            19 -> (p1 as AppSettingsState).capabilityRuntime
            20 -> (p1 as AppSettingsState).cloudModelId
            21 -> (p1 as AppSettingsState).cloudProviderApiKey
            22 -> (p1 as AppSettingsState).localModelArtifactHash
            23 -> (p1 as AppSettingsState).localModelFileName
            24 -> (p1 as AppSettingsState).localModelRepositoryId
            25 -> (p1 as AppSettingsState).localModelRevisionSha
            26 -> (p1 as AppSettingsState).developmentEnvironment
            27 -> (p1 as AppSettingsState).modelId
            28 -> (p1 as AppSettingsState).providerEndpoint
            else -> ((p1 as AppSettingsState).items as Iterable<String>).sorted()
        }
    }
}
